package film

/**
 * 胶片滤镜详情数据模型
 */
data class FilterDetail @JvmOverloads constructor(
    val code: String,              // 滤镜唯一 code
    val name: String,              // 滤镜名称
    val isPro: Boolean,            // 是否为 Pro 滤镜
    val desc: String,              // 滤镜描述文案
    val tags: List<String>,        // 滤镜特质标签
    val negativeTags: List<String>,// 负面标签
    val filmIconResId: Int,        // 胶卷图标资源id
    val img1ResId: Int,            // 样片1资源id
    val img2ResId: Int? = null,    // 样片2资源id，可空
    val imgScale: String = "3:4"   // 图片比例
)
