/*
 * Builds the profile and settings page: login-dependent profile text, a camera-settings list read
 * from MMKV, service and follow-us rows, a redeem row and the app version. Every row is inflated
 * from the same item_common_setting layout through inflateItemView, then has its title, arrow,
 * divider and VIP icon visibility set. Clicks go to separate listener classes that receive this
 * fragment, an integer type code, and for some rows the title or the row's switch. The settings
 * list is rebuilt from stored values on each onResume, so changes made elsewhere show when the
 * page returns.
 */
package app.camera.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.ui.EmptyFragment
import com.obrilix.doka.R
import com.obrilix.doka.databinding.FragmentMineBinding
import com.obrilix.doka.library.util.MMKVUtil
import com.obrilix.doka.library.util.ToastUtil
import app.camera.options.WatermarkStyle
import app.ui.SettingsCheckListener

class MineFragment : EmptyFragment() {

    private var _binding: FragmentMineBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading binding outside that span, such
     * as from a listener firing after the view is gone, throws a NullPointerException.
     */
    val binding get() = _binding!!

    var clickCount: Int = 0
    var lastClickTime: Long = 0L

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMineBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // 1. 同步 Profile 数据
        val token = MMKVUtil.getString("TOKEN", "")
        // A null or empty TOKEN counts as logged out and shows the placeholder texts; otherwise
        // the stored nickname and user id are shown, each with its own default.
        if (!token.isNullOrEmpty()) {
            binding.tvNickname.text = MMKVUtil.getString("NICKNAME", "Doka用户")
            binding.tvUserId.text = "Doka ID: ${MMKVUtil.getString("USER_ID", "100001")}"
        } else {
            binding.tvNickname.text = "未登录"
            binding.tvUserId.text = "点击登录账号"
        }

        // 2. 刷新本地页设置
        binding.llCameraSettings.removeAllViews()
        // refreshSettings only appends rows, so the clear above is what keeps each resume,
        // including the first one after onViewCreated, from stacking another seven rows.
        refreshSettings()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The integer is what tells the shared MineClickListener which entry fired: 0 for the user
        // info block, 1 for redeem, 2 for the footer.
        binding.clUserInfo.setOnClickListener(MineClickListener(this, 0))

        binding.btnOpenPro.setOnClickListener(NoOpClickListener())

        // 3. 动态构建本地专属功能列表
        refreshSettings()

        // 4. 常规合规与其它工具
        buildItems(binding.llServices, listOf(
            Pair("guide", "使用引导👉"),
            Pair("share", "分享Doka🥹"),
            Pair("rate", "给个好评"),
            Pair("feedback", "意见反馈")
        ), 1)

        // These rows pass type 0 to MenuItemClickListener, while the services rows above pass type
        // 1, along with each row's key and title.
        buildItems(binding.llFollowUs, listOf(
            Pair("about", "关于Doka相机"),
            Pair("douyin", "抖音"),
            Pair("xiaohongshu", "小红书")
        ), 0)

        // 5. 兑换权益入口
        binding.llRedeem.removeAllViews()
        val redeemView = inflateItemView(binding.llRedeem)
        redeemView.findViewById<TextView>(R.id.tvTitle).text = "兑换Doka Pro"
        redeemView.findViewById<ImageView>(R.id.ivArrow).visibility = View.VISIBLE
        // Hidden because this is the section's only row.
        redeemView.findViewById<View>(R.id.vDivider).visibility = View.GONE
        redeemView.setOnClickListener(MineClickListener(this, 1))
        binding.llRedeem.addView(redeemView)

        // 6. 底部版本号与品牌联动
        try {
            // If the lookup throws, tvVersion keeps whatever text the layout gives it.
            val pInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
            binding.tvVersion.text = "V ${pInfo.versionName}"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        binding.llFooter.setOnClickListener(MineClickListener(this, 2))
    }

    // --- 辅助 Loader ---
    fun inflateItemView(parent: LinearLayout): View {
        // attachToRoot is false: the parent only supplies layout params, and each caller adds the
        // row itself with addView.
        return LayoutInflater.from(requireContext()).inflate(R.layout.item_common_setting, parent, false)
    }

    // --- 本地专属精细化刷新 ---
    fun refreshSettings() {
        // Each Triple is (title, isValue, isPro): value rows show a text and an arrow instead of a
        // switch, pro rows show the VIP icon. Here only the last entry is a value row and only the
        // AI entry is pro.
        val entries = listOf(
            Triple("辅助线", false, false),
            Triple("闪光灯", false, false),
            Triple("触屏拍摄", false, false),
            Triple("水平仪", false, false),
            Triple("保存底片", false, false),
            Triple("AI 滤镜", false, true), // VIP 标识
            Triple("时间水印", true, false) // Value Type
        )

        entries.forEachIndexed { index, data ->
            val (title, isValue, isPro) = data
            val itemView = inflateItemView(binding.llCameraSettings)
            itemView.findViewById<TextView>(R.id.tvTitle).text = title
            itemView.findViewById<ImageView>(R.id.ivVip).visibility = if (isPro) View.VISIBLE else View.GONE

            // AI 滤镜显示钻石图标
            if (title == "AI 滤镜" && isPro) {
                itemView.findViewById<ImageView>(R.id.ivVip).setImageResource(R.drawable.ic_diamond)
            }

            // 切分
            itemView.findViewById<View>(R.id.vDivider).visibility = if (index < entries.size - 1) View.VISIBLE else View.GONE

            val sc = itemView.findViewById<SwitchCompat>(R.id.switchControl)
            val tv = itemView.findViewById<TextView>(R.id.tvValue)
            val arrow = itemView.findViewById<ImageView>(R.id.ivArrow)

            if (isValue) {
                sc.visibility = View.GONE
                tv.visibility = View.VISIBLE
                arrow.visibility = View.VISIBLE

                // 动态解析当前水印形态
                if (title == "时间水印") {
                    // The when below has no else, so it compiles only because these four cover
                    // every WatermarkStyle; adding a style means adding a label here.
                    val styleVal = WatermarkStyle.fromValue(MMKVUtil.getInt("WATERMARK_STYLE", 0))
                    tv.text = when (styleVal) {
                        WatermarkStyle.OFF -> "关闭"
                        WatermarkStyle.SIMPLE_WHITE -> "简约白"
                        WatermarkStyle.VINTAGE_ORANGE -> "复古橙"
                        WatermarkStyle.CAMERA_INTERFACE -> "相机界面水印"
                    }
                } else {
                    tv.text = "关闭"
                }
            } else {
                sc.visibility = View.VISIBLE
                tv.visibility = View.GONE
                arrow.visibility = View.GONE

                // The displayed title picks the MMKV key, so a title renamed in entries must be
                // renamed here too. isChecked is set before the change listener is attached, so
                // restoring stored values does not fire the callback.
                when (title) {
                    "辅助线" -> sc.isChecked = MMKVUtil.getBoolean("NINE_GRID", false)
                    "闪光灯" -> sc.isChecked = MMKVUtil.getBoolean("FLASH", false)
                    "触屏拍摄" -> sc.isChecked = MMKVUtil.getBoolean("TOUCH_SHOT", false)
                    "水平仪" -> sc.isChecked = MMKVUtil.getBoolean("GRADIENT", false)
                    "保存底片" -> {
                        val filterSwitch = MMKVUtil.getBoolean("FILTER_SWITCH", false)
                        // Shown on only when both flags are stored true; for example SAVE_RAW true
                        // with FILTER_SWITCH false displays off.
                        sc.isChecked = MMKVUtil.getBoolean("SAVE_RAW", false) && filterSwitch
                    }
                    "AI 滤镜" -> sc.isChecked = MMKVUtil.getBoolean("AI_FILTER_ENABLED", false)
                }
                // Switch 切换时的回调
                sc.setOnCheckedChangeListener(SettingsCheckListener(1, title, sc))
            }

            // Every row gets this listener with its title and isValue; switch rows also get
            // SettingsCheckListener on the switch itself.
            itemView.setOnClickListener(WatermarkItemClickListener(title, this, isValue))
            binding.llCameraSettings.addView(itemView)
        }
    }

    // --- UI Builder ---
    private fun buildItems(container: LinearLayout, entries: List<Pair<String, String>>, type: Int) {
        entries.forEachIndexed { index, pair ->
            val (key, title) = pair
            val itemView = inflateItemView(container)
            itemView.findViewById<TextView>(R.id.tvTitle).text = title
            itemView.findViewById<ImageView>(R.id.ivArrow).visibility = View.VISIBLE
            // Divider on every row except the last: with four service entries, indexes 0 to 2 show
            // it and index 3 hides it.
            itemView.findViewById<View>(R.id.vDivider).visibility = if (index < entries.size - 1) View.VISIBLE else View.GONE

            // 点击分发
            itemView.setOnClickListener(MenuItemClickListener(key, this, title, type))
            container.addView(itemView)
        }
    }

    fun openUrl(url: String) {
        // Any exception while starting the activity, such as no app handling the URI, shows a
        // toast instead of crashing; FLAG_ACTIVITY_NEW_TASK starts it in a new task.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        } catch (e: Exception) {
            ToastUtil.show("未找到浏览器，请安装后重试")
        }
    }
}
