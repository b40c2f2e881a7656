/*
 * Reads the saved watermark style from MMKVUtil into selectedStyle and shows a vertical list
 * backed by a WatermarkAdapter built from this activity. styleOptions pairs each display label
 * with its WatermarkStyle value.
 */
package com.obrilix.doka.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.obrilix.doka.databinding.ActivityWatermarkSettingsBinding
import com.obrilix.doka.library.util.MMKVUtil
import java.util.Calendar
import app.camera.options.WatermarkStyle
import app.ui.WatermarkAdapter
import app.ui.WatermarkOption

class WatermarkSettingsActivity : AppCompatActivity() {
    lateinit var mBinding: ActivityWatermarkSettingsBinding
    var selectedStyle = WatermarkStyle.OFF

    val styleOptions = listOf(
        WatermarkOption("关闭", WatermarkStyle.OFF),
        WatermarkOption("简约白", WatermarkStyle.SIMPLE_WHITE),
        WatermarkOption("复古橙", WatermarkStyle.VINTAGE_ORANGE),
        WatermarkOption("相机界面水印", WatermarkStyle.CAMERA_INTERFACE)
    )

    /**
     * Calendar.set with year through minute leaves the seconds and milliseconds from the current
     * time, so the value differs slightly for each instance.
     */
    val creationDate = Calendar.getInstance().apply {
        set(2025, Calendar.SEPTEMBER, 4, 16, 8)
    }.time

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBinding = ActivityWatermarkSettingsBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        // DEFAULT_STYLE is returned when no style has been saved yet; fromValue turns the stored
        // int back into a WatermarkStyle.
        val savedStyleId = MMKVUtil.getInt("WATERMARK_STYLE", DEFAULT_STYLE)
        selectedStyle = WatermarkStyle.fromValue(savedStyleId)

        mBinding.backButton.setOnClickListener {
            finish()
        }

        mBinding.watermarkOptionsList.setLayoutManager(LinearLayoutManager(this))
        val adapter = WatermarkAdapter(this)
        mBinding.watermarkOptionsList.setAdapter(adapter)
    }

    companion object {
        private const val DEFAULT_STYLE = 0
    }
}
