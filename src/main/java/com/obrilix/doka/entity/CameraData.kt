package com.obrilix.doka.entity

import androidx.annotation.Keep

/**
 * 相机数据模型
 *
 * @param ExifFocalLength 原始图像EXIF写入参数
 * @param BodyRange 主体相对于原始图像占比
 * @param PredictSubAreaPicURL 预测构图区域的截图地址
 * @param PicWithPredictAreaLine 原始图像中的预测截取方框
 * @param SubAreaSize 预测构图区域的尺寸
 * @param LeftTopCrd 建议裁剪框的左上角坐标
 * @param RightDownCrd 建议裁剪框的右下角坐标
 * @param ComposeReason 判断构图的原因
 * @param AiCameraFilter AI 相机滤镜信息
 */
@Keep
data class CameraData(
    val ExifFocalLength: String?,
    val BodyRange: String?,
    val PredictSubAreaPicURL: String?,
    val PicWithPredictAreaLine: String?,
    val SubAreaSize: String?,
    val LeftTopCrd: List<Int>?,
    val RightDownCrd: List<Int>?,
    val ComposeReason: String?,
    val AiCameraFilter: AiCameraFilterModel?
)
