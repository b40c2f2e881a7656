/*
 * Checks how CameraFactory maps the device manufacturer to a CameraType, and which service
 * CameraServiceFactory.FACTORY then creates. ShadowBuild sets the manufacturer before each lookup.
 * setUp installs the factory as CameraFactory's creator, which must happen before any service is
 * created.
 */
package com.obrilix.doka.camera

import android.content.Context
import app.camera.typemap.CameraServiceFactory
import com.obrilix.doka.camerabase.CameraFactory
import com.obrilix.doka.camerabase.CameraType
import com.obrilix.doka.camerasdk.camera2.Camera2Service
import com.obrilix.doka.camerasdk.camerax.CameraXService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

/**
 * CameraFactory picks the type by manufacturer; CameraServiceFactory (the creator the application
 * sets) makes the service, falling back to Camera2Service where the vendor SDK is not available.
 */
@RunWith(RobolectricTestRunner::class)
class CameraServiceFactoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        CameraFactory.setCameraServiceCreator(CameraServiceFactory.FACTORY)
    }

    private fun serviceFor(manufacturer: String, expectedType: CameraType): Any? {
        ShadowBuild.setManufacturer(manufacturer)
        // The manufacturer is the assertion message, so a failing step names the brand. The
        // service is created only after the type has matched.
        assertEquals(manufacturer, expectedType, CameraFactory.getCameraType())
        return CameraFactory.createCameraService(context)
    }

    @Test
    fun genericOppoVivoAndHonorDevicesGetCamera2Service() {
        for ((manufacturer, type) in listOf(
            "Google" to CameraType.CAMERA2, "OPPO" to CameraType.OPPO,
            "vivo" to CameraType.VIVO, "HONOR" to CameraType.HONOR
        )) {
            assertTrue(manufacturer, serviceFor(manufacturer, type) is Camera2Service)
        }
    }

    @Test
    fun huaweiAndXiaomiFallBackToCamera2ServiceWithoutTheirSdk() {
        for ((manufacturer, type) in listOf(
            "HUAWEI" to CameraType.HUAWEI, "Xiaomi" to CameraType.XIAOMI, "Redmi" to CameraType.XIAOMI
        )) {
            assertTrue(manufacturer, serviceFor(manufacturer, type) is Camera2Service)
        }
    }

    @Test
    fun cameraXTypeGetsCameraXService() {
        // CAMERAX is passed straight to the factory rather than reached through a manufacturer.
        assertTrue(CameraServiceFactory.FACTORY(context, CameraType.CAMERAX) is CameraXService)
    }
}
