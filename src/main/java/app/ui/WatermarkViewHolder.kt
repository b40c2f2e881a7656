package app.ui

import androidx.recyclerview.widget.RecyclerView
import com.obrilix.doka.databinding.ItemWatermarkSettingBinding

/**
 * 水印样式列表的行
 */
class WatermarkViewHolder(val binding: ItemWatermarkSettingBinding) : RecyclerView.ViewHolder(binding.root)
