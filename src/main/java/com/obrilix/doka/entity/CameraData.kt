package com.obrilix.doka.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 相机数据模型
 *
 * @param exifFocalLength 原始图像EXIF写入参数
 * @param BodyRange 主体相对于原始图像占比
 * @param predictSubAreaPicURL 预测构图区域的截图地址
 * @param PicWithPredictAreaLine 原始图像中的预测截取方框
 * @param SubAreaSize 预测构图区域的尺寸
 * @param LeftTopCrd 建议裁剪框的左上角坐标
 * @param RightDownCrd 建议裁剪框的右下角坐标
 * @param composeReason 判断构图的原因
 * @param aiCameraFilter AI 相机滤镜信息
 */
@Keep
data class CameraData(
    @SerializedName("ExifFocalLength")
    val exifFocalLength: String?,
    val BodyRange: String?,
    @SerializedName("PredictSubAreaPicURL")
    val predictSubAreaPicURL: String?,
    val PicWithPredictAreaLine: String?,
    val SubAreaSize: String?,
    val LeftTopCrd: List<Int>?,
    val RightDownCrd: List<Int>?,
    @SerializedName("ComposeReason")
    val composeReason: String?,
    @SerializedName("AiCameraFilter")
    val aiCameraFilter: AiCameraFilterModel?
)
