/*
 * Shows one row per entry in the activity's styleOptions, with no local copy of the list or of the
 * selection. Each row previews the activity's creationDate in a style-specific format and color.
 * The row whose style equals selectedStyle gets an orange title and a check mark. Each bind
 * attaches a kind-0 SelectionClickListener with this adapter as payload. A tap changes
 * selectedStyle and calls notifyItemChanged, which runs onBindViewHolder again for the affected
 * rows.
 */
package app.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obrilix.doka.activity.WatermarkSettingsActivity
import com.obrilix.doka.databinding.ItemWatermarkSettingBinding
import app.camera.options.WatermarkStyle
import java.text.SimpleDateFormat
import java.util.Locale

class WatermarkAdapter(
    private val activity: WatermarkSettingsActivity,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = activity.styleOptions.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Safe to cast because onCreateViewHolder only ever creates WatermarkViewHolder.
        val vh = holder as WatermarkViewHolder
        val item = activity.styleOptions[position]
        val binding = vh.binding
        binding.title.text = item.title
        // This when and the color one below have no else, so a new WatermarkStyle value needs a
        // branch in both.
        val previewText = when (item.style) {
            // OFF gets empty, transparent preview text.
            WatermarkStyle.OFF -> ""
            // Locale.US keeps the digits and separators in the same form whatever the device
            // locale.
            WatermarkStyle.SIMPLE_WHITE, WatermarkStyle.VINTAGE_ORANGE ->
                SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(activity.creationDate)

            WatermarkStyle.CAMERA_INTERFACE ->
                SimpleDateFormat("yyyy-MM-dd", Locale.US).format(activity.creationDate)
        }
        binding.preview.text = previewText
        binding.preview.setTextColor(
            when (item.style) {
                WatermarkStyle.OFF -> Color.TRANSPARENT
                WatermarkStyle.SIMPLE_WHITE, WatermarkStyle.CAMERA_INTERFACE -> Color.parseColor("#FAFFFFFF")
                WatermarkStyle.VINTAGE_ORANGE -> Color.parseColor("#F5FF9E2E")
            },
        )
        // Selected rows get an orange title and a visible check mark; all others get a white title
        // and no check.
        val isSelected = item.style == activity.selectedStyle
        binding.check.visibility = if (isSelected) View.VISIBLE else View.GONE
        binding.title.setTextColor(if (isSelected) Color.parseColor("#FF9E2E") else Color.WHITE)
        // The position is captured at bind time, and a rebind after each selection change replaces
        // the listener.
        vh.itemView.setOnClickListener(SelectionClickListener(activity, item, this, position, 0))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        WatermarkViewHolder(
            ItemWatermarkSettingBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            ),
        )
}
