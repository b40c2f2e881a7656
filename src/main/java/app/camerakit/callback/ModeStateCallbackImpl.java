/*
 * Empty final subclass of the camera kit's ModeStateCallback; it adds nothing.
 */
package app.camerakit.callback;

import com.huawei.camerakit.api.ModeStateCallback;

public final class ModeStateCallbackImpl extends ModeStateCallback {}
