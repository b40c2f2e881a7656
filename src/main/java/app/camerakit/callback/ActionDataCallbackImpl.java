/*
 * Empty final subclass of the camera kit's ActionDataCallback; it overrides nothing.
 */
package app.camerakit.callback;

import com.huawei.camerakit.api.ActionDataCallback;

public final class ActionDataCallbackImpl extends ActionDataCallback {}
