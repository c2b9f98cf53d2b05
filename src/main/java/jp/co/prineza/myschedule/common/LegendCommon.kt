/*
 * Supplies legend data for icon categories: a fixed list of column descriptors built once when the
 * companion object initializes, and a lookup that turns a position in
 * NitteihyoFragment.CATEGORY_ICONS into a reduced Drawable loaded from the app's image directory.
 * The list and the icon lookup do not use each other; the lookup recognises icon IDs 1–3 and 6–12
 * only.
 */
package jp.co.prineza.myschedule.common

import android.content.Context
import android.graphics.drawable.Drawable
import java.io.File
import jp.co.prineza.myschedule.dto.NitteiIconColumnsDto
import jp.co.prineza.myschedule.fragment.NitteihyoFragment
import jp.co.prineza.myschedule.model.Common
import jp.co.prineza.myschedule.model.MyResources
import jp.co.prineza.myschedule.model.util.ResourceConverter

class LegendCommon {
  companion object {
    @JvmStatic
    val LegendColumnsList: List<NitteiIconColumnsDto>

    init {
      // Uses a new instance because constructLegendColumnsList is an instance method; the init
      // block runs once, when the companion is first accessed.
      LegendColumnsList = LegendCommon().constructLegendColumnsList()
    }

    @JvmStatic
    fun getDrawableLegendIcon(i: Int, context: Context): Drawable? {
      var _cvtString: String? = ""
      // i is a position in CATEGORY_ICONS, not the icon ID itself, so an out-of-range i throws
      // instead of returning null.
      val index: Int = NitteihyoFragment.CATEGORY_ICONS[i] // アイコンID

      _cvtString = when (index) {
        (1) -> ResourceConverter.convertFile("ic_japanese_ja.png")
        (2) -> ResourceConverter.convertFile("ic_english_ja.png")
        (3) -> ResourceConverter.convertFile("ic_tuyaku_ja.png")
        (6) -> ResourceConverter.convertFile("ic_4_ja.png")
        (7) -> ResourceConverter.convertFile("ic_5_ja.png")
        (8) -> ResourceConverter.convertFile("ic_6_ja.png")
        (9) -> ResourceConverter.convertFile("ic_7_ja.png")
        (10) -> ResourceConverter.convertFile("ic_8_ja.png")
        (11) -> ResourceConverter.convertFile("ic_9_ja.png")
        (12) -> ResourceConverter.convertFile("ic_10_ja.png")
        else -> null

      }
      // Any ID outside the mapped set, including 4 and 5, ends here with no file access.
      if (_cvtString == null) {
        return null
      }
      val file =
        File(MyResources.getImgPath(context), _cvtString)
      // Example: if CATEGORY_ICONS[i] is 6, the converted name of ic_4_ja.png is joined to the
      // image path and handed to Common.getToReduceDrawable.
      return Common.getToReduceDrawable(context, file.path)
    }
  }

  fun constructLegendColumnsList(): List<NitteiIconColumnsDto> {
    val result = ArrayList<NitteiIconColumnsDto>()
    result.add(NitteiIconColumnsDto(14, "japanese"))
    result.add(NitteiIconColumnsDto(15, "english"))
    result.add(NitteiIconColumnsDto(16, "doji_tuyaku"))
    result.add(NitteiIconColumnsDto(17, "icon4"))
    result.add(NitteiIconColumnsDto(18, "icon5"))
    result.add(NitteiIconColumnsDto(19, "icon6"))
    result.add(NitteiIconColumnsDto(20, "icon7"))
    result.add(NitteiIconColumnsDto(21, "icon8"))
    result.add(NitteiIconColumnsDto(22, "icon9"))
    result.add(NitteiIconColumnsDto(23, "icon10"))
    return result
  }
}
