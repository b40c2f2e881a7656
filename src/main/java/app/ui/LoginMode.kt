/*
 * Three-value enum for the login screen's modes, with ordinals 0, 1 and 2 in declaration order.
 */
package app.ui

/**
 * 登录页的三种模式：验证码登录、密码登录、注册
 */
enum class LoginMode {
    LOGIN_CODE, LOGIN_PASSWORD, REGISTER
}
