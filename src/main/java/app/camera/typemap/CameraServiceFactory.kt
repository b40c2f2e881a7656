/*
 * Picks and builds a camera backend for a given CameraType: `CameraServiceFactory` is itself a
 * function from `(Context, CameraType)` to `ICameraService`, with one shared instance in
 * `FACTORY`. Huawei and Xiaomi first construct their vendor service and keep it only if
 * `isAvailable()` reports true, otherwise they return a `Camera2Service`. OPPO, VIVO, HONOR and
 * CAMERA2 go straight to `Camera2Service`, and any other type gets a `CameraXService`. Each call
 * constructs a fresh service; nothing is cached between calls.
 */
package app.camera.typemap

import android.content.Context
import com.obrilix.doka.camerabase.CameraType
import com.obrilix.doka.camerabase.ICameraService
import com.obrilix.doka.camerasdk.camera2.Camera2Service
import com.obrilix.doka.camerasdk.camerax.CameraXService
import com.obrilix.doka.camerasdk.huawei.HuaweiCameraService
import com.obrilix.doka.camerasdk.xiaomi.XiaomiCameraService
import com.obrilix.doka.library.util.LogUtil

/**
 * Because the class implements the function type, callers can write `FACTORY(context, type)` or
 * pass `FACTORY` wherever such a lambda is expected.
 */
class CameraServiceFactory : (Context, CameraType) -> ICameraService {
    companion object {
        @JvmField
        val FACTORY: CameraServiceFactory = CameraServiceFactory()
    }

    override fun invoke(context: Context, type: CameraType): ICameraService {

        val service: ICameraService = when (type) {
            CameraType.HUAWEI -> {
                HuaweiCameraService(context).also{h->
                    LogUtil.MLogger.d("Checking Huawei SDK availability...")
                    // The availability check needs a built instance, so a `HuaweiCameraService` is
                    // created even when it is then dropped for Camera2.
                    if(h.isAvailable()){
                        LogUtil.MLogger.d("Huawei SDK is available on this device.")
                    }else{
                        LogUtil.MLogger.d("Huawei SDK is NOT available, falling back to Camera2.")
                        // This return leaves invoke itself, not only the also block, so the Huawei
                        // fallback never reaches the assignment to service.
                        return Camera2Service(context)
                    }
                }
            }

            CameraType.XIAOMI -> {
                // run yields its last expression, so service becomes either this service or the Camera2
                // fallback.
                XiaomiCameraService(context).run {
                    LogUtil.MLogger.d("Checking Xiaomi SDK availability...")

                    if (isAvailable()) {
                        LogUtil.MLogger.d("Xiaomi SDK is available on this device.")
                        this
                    } else {
                        LogUtil.MLogger.d("Xiaomi SDK is NOT available, falling back to Camera2.")
                        Camera2Service(context)
                    }
                }
            }

            // These three types never try a vendor SDK and share the Camera2 path.
            CameraType.OPPO, CameraType.VIVO, CameraType.HONOR -> {
                LogUtil.MLogger.d("Device is $type, using Camera2Service")
                Camera2Service(context)
            }
            CameraType.CAMERA2 -> {
                LogUtil.MLogger.d("Generic device, creating Camera2Service")
                Camera2Service(context)
            }
            else ->{
                LogUtil.MLogger.d("Generic device, creating CameraXService")
                CameraXService(context)
            }
        }

        return service
    }
}
