/*
 * Holds a fixed catalogue of film-look filter entries and finds one by its code. The static
 * initializer builds each FilterDetail and collects them into the shared `stocks` list when the
 * class loads, so the list is filled before `findStock` can run. `findStock` walks that list from
 * the front and returns the first entry whose code equals the argument, or null if none does. The
 * class is never instantiated; it only holds this static catalogue.
 */
package film;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

import app.res.DrawableResources;

/**
 * Declared abstract so it is never instantiated; both members are static and are reached through
 * the class name.
 */
public abstract class FilmStocks {
    /**
     * Assigned once in the static block; its order is the order the entries are listed in at the
     * end of that block, and that is the order `findStock` searches.
     */
    public static final List<FilterDetail> stocks;

    // Returns the stock whose code matches, or null when there is none.
    public static FilterDetail findStock(String code) {
        // A raw Iterator, so each element comes back as Object and is cast to FilterDetail when
        // compared and when returned.
        Iterator iterator = stocks.iterator();

        // Holds the element from the latest pass; once the loop stops on a match, this is the
        // entry to return.
        Object element;
        // `hasNext` is checked before each `next`, so an empty list, or a code that matches
        // nothing, returns null without throwing.
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            element = iterator.next();
        } while (!Intrinsics.areEqual(((FilterDetail)element).getCode(), code));

        // The loop can only end here when the while condition fails, which happens exactly when
        // this element's code matched.
        return (FilterDetail)element;
    }

    static {
        // Entries come in two constructor shapes. Most leave the image ratio at its default. The
        // rest end with a ratio ("1:2" or "1"). The Doka S entries also pass null where the
        // others pass a second example image, so code reading that slot must allow null.
        FilterDetail filterFCc = new FilterDetail("f_cc", "F CC", false, "低饱和、强对比、沉稳，为了叙事而生", CollectionsKt.listOf(new String[]{"人文纪实与街拍", "旅行记录", "阴郁情绪人像"}), CollectionsKt.listOf(new String[]{"美食摄影", "鲜花与春日风光"}), DrawableResources.filter_f_cc_film, DrawableResources.filter_f_cc_example_1, DrawableResources.filter_f_cc_example_2);
        // The third argument is true for some entries and false for others; the shown code reads
        // it nowhere, so its effect lies in FilterDetail and its callers.
        FilterDetail filterFCn = new FilterDetail("f_cn", "F CN", false, "硬派、怀旧、高对比，适合纪实、叙事和质感", CollectionsKt.listOf(new String[]{"硬核街拍", "阴天与傍晚", "赛博朋克/夜景"}), CollectionsKt.listOf(new String[]{"逆光小清新", "高动态范围场景"}), DrawableResources.filter_f_cn_film, DrawableResources.filter_f_cn_example_1, DrawableResources.filter_f_cn_example_2);
        // The second list can be empty, as here and in all the Doka entries. Code that shows it
        // must cope with zero items.
        FilterDetail filterFC200 = new FilterDetail("f_c200", "F C200", true, "一款万金油滤镜，特别适合记录日常生活，“日常、真实、胶片感强烈”的风格", CollectionsKt.listOf(new String[]{"日常扫街", "旅行记录", "闪光灯人像", "静物与美食"}), CollectionsKt.emptyList(), DrawableResources.filter_f_c200_film, DrawableResources.filter_f_c200_example_1, DrawableResources.filter_f_c200_example_2);
        FilterDetail filterF400h = new FilterDetail("f_400h", "F 400H", true, "适合高调、明亮、干净的场景，“清新、青蓝、空气感”的风格", CollectionsKt.listOf(new String[]{"日系/清新写真", "婚礼与情侣照", "雪景"}), CollectionsKt.listOf(new String[]{"颓废暗黑风格", "夜景霓虹灯", "室内黄光"}), DrawableResources.filter_f_400h_film, DrawableResources.filter_f_400h_example_1, DrawableResources.filter_f_400h_example_2);
        FilterDetail filterFS100 = new FilterDetail("f_s100", "F S100", false, "适合光线充足的场景，色彩鲜艳、清晰度高、颜色偏冷（不发黄），适合晴天拍摄风景和静物", CollectionsKt.listOf(new String[]{"低光夜景", "城市街拍", "花卉静物", "冷光灯环境"}), CollectionsKt.listOf(new String[]{"深夜无光环境", "自然肤色表现", "暖调氛围"}), DrawableResources.filter_f_s100_film, DrawableResources.filter_f_s100_example_1, DrawableResources.filter_f_s100_example_2);
        FilterDetail filterFS400 = new FilterDetail("f_s400", "F S400", true, "适合日常随手拍， 适应性强（阴天能用）、色彩偏冷（阴影发绿），有生活气息和“故事感”", CollectionsKt.listOf(new String[]{"阴天或多云", "城市街拍", "室内靠窗位置", "日常生活抓拍"}), CollectionsKt.listOf(new String[]{"深夜无光环境", "肤色要求极高的人像"}), DrawableResources.filter_f_s400_film, DrawableResources.filter_f_s400_example_1, DrawableResources.filter_f_s400_example_2);
        // This is the first entry to pass a ratio. "1:2" is given here and for AP 100, Doka X400
        // and Doka X100; every other entry takes the constructor's default.
        FilterDetail filterF160c = new FilterDetail("f_160c", "F 160C", false, "高对比度、高饱和度、画面干净、颜色正、轮廓硬朗，适合光线非常充足时拍摄色彩鲜艳的照片", CollectionsKt.listOf(new String[]{"强光下的时尚人像", "大风景和建筑", "商业静物"}), CollectionsKt.listOf(new String[]{"光线不足的环境", "追求“柔和梦幻”效果"}), DrawableResources.filter_f_160c_film, DrawableResources.filter_f_160c_example_1, DrawableResources.filter_f_160c_example_2, "1:2");
        // The single-string `listOf` overload gives a one-item list, just like the array form with
        // one element.
        FilterDetail filterPortra160 = new FilterDetail("k_portra_160", "Portra 160", true, "非常适合光线充足、追求画质细腻的场景，“极度细腻、真实还原、高级暖调”的风格", CollectionsKt.listOf(new String[]{"专业人像写真", "明亮的旅行风光", "静物摄影"}), CollectionsKt.listOf("阴天或傍晚"), DrawableResources.filter_k_portra_160_film, DrawableResources.filter_k_portra_160_example_1, DrawableResources.filter_k_portra_160_example_2);
        FilterDetail filterGold200 = new FilterDetail("k_gold_200", "Gold 200", true, "这款滤镜是为阳光而生，暖黄、怀旧、颗粒感、阳光的味道", CollectionsKt.listOf(new String[]{"日落与黄金时刻", "美式复古", "闪光灯摄影"}), CollectionsKt.listOf(new String[]{"阴雨天", "追求白瓷肤色"}), DrawableResources.filter_k_gold_200_film, DrawableResources.filter_k_gold_200_example_1, DrawableResources.filter_k_gold_200_example_2);
        FilterDetail filterPortra400 = new FilterDetail("k_portra_400", "Portra 400", false, "全能且精致，有极高的宽容度、温暖的高光，几乎适用于任何场景", CollectionsKt.listOf(new String[]{"逆光人像", "室内自然光", "旅行生活记录"}), CollectionsKt.listOf("追求极致冷淡风"), DrawableResources.filter_k_portra_400_film, DrawableResources.filter_k_portra_400_example_1, DrawableResources.filter_k_portra_400_example_2);
        FilterDetail filterVista800 = new FilterDetail("agfa_vista_800", "Vista 800", false, "适合日常随手拍， 适应性强（阴天能用）、色彩偏冷（阴影发绿），有生活气息和“故事感”", CollectionsKt.listOf(new String[]{"夜景和街头霓虹灯", "室内弱光环境", "阴雨天", "复古风格"}), CollectionsKt.listOf(new String[]{"阳光强烈的正午", "追求皮肤白瓷"}), DrawableResources.filter_agfa_vista_800_film, DrawableResources.filter_agfa_vista_800_example_1, DrawableResources.filter_agfa_vista_800_example_2);
        FilterDetail filterAp100 = new FilterDetail("agfa_ap_100", "AP 100", false, "德系冷调、高反差、独特红调，非常适合、明亮、干净的场景", CollectionsKt.listOf(new String[]{"人文纪实与街拍", "旅行记录", "阴郁情绪人像"}), CollectionsKt.listOf(new String[]{"美食摄影", "鲜花与春日风光"}), DrawableResources.filter_agfa_ap_100_film, DrawableResources.filter_agfa_ap_100_example_1, DrawableResources.filter_agfa_ap_100_example_2, "1:2");
        FilterDetail filterDokaS100 = new FilterDetail("doka_s100", "Doka S100", false, "不过度修饰、真实、日系肤色、日常万能", CollectionsKt.listOf(new String[]{"日系/清新写真", "日常人像"}), CollectionsKt.emptyList(), DrawableResources.filter_doka_s100_film, DrawableResources.filter_doka_s100_example_1, null, "1");
        FilterDetail filterDokaS50 = new FilterDetail("doka_s50", "Doka S50", true, "高曝光人像、冷白皮、适合拯救废片", CollectionsKt.listOf(new String[]{"情书风", "冷白皮人像", "高曝光", "雪景"}), CollectionsKt.emptyList(), DrawableResources.filter_doka_s50_film, DrawableResources.filter_doka_s50_example_1, null, "1");
        FilterDetail filterDokaS160 = new FilterDetail("doka_s160", "Doka S160", true, "低对比度、自带柔光效果、适合弱化面部瑕疵", CollectionsKt.listOf(new String[]{"日系/清新写真", "朦胧感", "瑕疵遮挡"}), CollectionsKt.emptyList(), DrawableResources.filter_doka_s160_film, DrawableResources.filter_doka_s160_example_1, null, "1");
        FilterDetail filterDokaS200 = new FilterDetail("doka_s200", "Doka S200", true, "明显的冷色调、适合营造青春的忧郁和疏离感", CollectionsKt.listOf(new String[]{"日系/清新写真", "清冷感", "秋冬海边", "雪景"}), CollectionsKt.emptyList(), DrawableResources.filter_doka_s200_film, DrawableResources.filter_doka_s200_example_1, null, "1");
        FilterDetail filterDokaS400 = new FilterDetail("doka_s400", "Doka S400", true, "明显的暖色调、适合阳光下凸显健康肤色", CollectionsKt.listOf(new String[]{"阳光下人像", "健康活力", "夏日胶片感"}), CollectionsKt.emptyList(), DrawableResources.filter_doka_s400_film, DrawableResources.filter_doka_s400_example_1, null, "1");
        // The X entries keep a second example image and use "1:2". Only the S entries pass null
        // and "1".
        FilterDetail filterDokaX400 = new FilterDetail("doka_x400", "Doka X400", true, "细腻灰阶过渡、丰富暗部细节、经典胶片颗粒、拥有呼吸感的黑白", CollectionsKt.listOf(new String[]{"街头纪实", "黑白写真", "高极简主义", "光影质感"}), CollectionsKt.emptyList(), DrawableResources.filter_doka_x400_film, DrawableResources.filter_doka_x400_example_1, DrawableResources.filter_doka_x400_example_2, "1:2");
        FilterDetail filterDokaX100 = new FilterDetail("doka_x100", "Doka X100", false, "强化肤色质感、深邃唇色、提亮背景绿植、适合展现面部情绪", CollectionsKt.listOf(new String[]{"情绪特写", "复古黑白", "树林/自然背景", "故事感"}), CollectionsKt.emptyList(), DrawableResources.filter_doka_x100_film, DrawableResources.filter_doka_x100_example_1, DrawableResources.filter_doka_x100_example_2, "1:2");
        // Nineteen entries in a fixed order. An entry built above but left out of this call is
        // never found by `findStock`. If two entries share a code, the one listed later is hidden,
        // because the search stops at the first match.
        stocks = CollectionsKt.listOf(new FilterDetail[]{filterFCc, filterFCn, filterFC200, filterF400h, filterFS100, filterFS400, filterF160c, filterPortra160, filterGold200, filterPortra400, filterVista800, filterAp100, filterDokaS100, filterDokaS50, filterDokaS160, filterDokaS200, filterDokaS400, filterDokaX400, filterDokaX100});
    }
}
