/*
 * Builds the login and register screen and sends a LoginReq after a fixed delay. Taps go to
 * LoginClickListener with indexes 0 to 4, for back, mode switch, register switch, get-code and the
 * action button. loginMode is the shared state: updateUi reads it to choose which inputs show, and
 * login reads it to choose the request type. The agreement line is built once in onCreate with two
 * clickable spans. countDownTimer is public state that onDestroy cancels.
 */
package com.obrilix.doka.activity

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import app.camera.ui.DispatchRunnable
import app.ui.AuthCallback
import app.ui.LoginClickListener
import app.ui.LoginMode
import app.ui.PolicyLinkSpan
import app.ui.TrackedActivity
import com.obrilix.doka.databinding.ActivityLoginBinding
import com.obrilix.doka.entity.LoginReq

/**
 * 登录/注册页面 Activity
 *
 * 支持三种模式切换：
 * 1. 验证码登录（默认）：手机号 + 验证码
 * 2. 密码登录：手机号 + 密码
 * 3. 注册模式：手机号 + 验证码 + 密码
 */
class LoginActivity : TrackedActivity() {

    /**
     * Assigned in onCreate before anything else touches it; updateUi and login both read it, so
     * neither may run before onCreate.
     */
    lateinit var binding: ActivityLoginBinding

    /** 当前登录模式 */
    var loginMode: LoginMode = LoginMode.LOGIN_CODE

    /** 倒计时器，页面销毁时取消 */
    var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.backIcon.setOnClickListener(LoginClickListener(this, 0))
        binding.switchLoginModeText.setOnClickListener(LoginClickListener(this, 1))
        binding.switchRegisterText.setOnClickListener(LoginClickListener(this, 2))
        binding.getCodeText.setOnClickListener(LoginClickListener(this, 3))
        binding.actionButton.setOnClickListener(LoginClickListener(this, 4))
        // Runs before any click, so the first frame already matches the default LOGIN_CODE mode.
        updateUi()
        val fullText = "我已阅读并同意《用户协议》和《隐私政策》"
        val agreementSpannable = SpannableStringBuilder(fullText)
        val linkColor = Color.parseColor("#C6F3F7")
        val userAgreementKeyword = "《用户协议》"
        val privacyPolicyKeyword = "《隐私政策》"
        // Offsets come from indexOf on the same literal, so both keywords are always found. Each
        // keyword is six characters, so the user agreement covers 7 to 13 and the privacy policy
        // covers 14 to 20.
        val userAgreementStart = fullText.indexOf(userAgreementKeyword)
        val userAgreementEnd = userAgreementStart + userAgreementKeyword.length
        val privacyPolicyStart = fullText.indexOf(privacyPolicyKeyword)
        val privacyPolicyEnd = privacyPolicyStart + privacyPolicyKeyword.length
        // Each keyword gets a colour span and a PolicyLinkSpan over the same range, index 0 for
        // the user agreement and 1 for the privacy policy. EXCLUSIVE_EXCLUSIVE keeps text inserted
        // at either edge outside the span.
        agreementSpannable.setSpan(ForegroundColorSpan(linkColor), userAgreementStart, userAgreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        agreementSpannable.setSpan(PolicyLinkSpan(this, 0), userAgreementStart, userAgreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        agreementSpannable.setSpan(ForegroundColorSpan(linkColor), privacyPolicyStart, privacyPolicyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        agreementSpannable.setSpan(PolicyLinkSpan(this, 1), privacyPolicyStart, privacyPolicyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.agreementText.text = agreementSpannable
        // Without LinkMovementMethod the TextView does not pass taps to clickable spans; the
        // transparent highlight hides the pressed-state background.
        binding.agreementText.movementMethod = LinkMovementMethod.getInstance()
        binding.agreementText.highlightColor = Color.TRANSPARENT
    }

    /**
     * 更新UI显示（根据当前模式切换界面元素）
     *
     * 不同模式下显示的控件：
     * - 验证码登录：显示验证码输入框，隐藏密码输入框
     * - 密码登录：隐藏验证码输入框，显示密码输入框
     * - 注册模式：显示验证码和密码输入框
     */
    fun updateUi() {
        // Every branch sets the same seven properties, so switching modes leaves no text or
        // visibility from the previous mode behind.
        when (loginMode) {
            LoginMode.LOGIN_CODE -> {
                binding.titleText.text = "欢迎登录 Doka"
                binding.subtitleText.text = "未注册手机号验证后自动注册"
                binding.codeContainer.visibility = View.VISIBLE
                binding.passwordInput.visibility = View.GONE
                binding.actionButton.text = "登录"
                binding.switchLoginModeText.text = "密码登录"
                binding.switchRegisterText.text = "账号注册"
            }

            LoginMode.LOGIN_PASSWORD -> {
                binding.titleText.text = "欢迎登录 Doka"
                binding.subtitleText.text = "请使用密码登录"
                binding.codeContainer.visibility = View.GONE
                binding.passwordInput.visibility = View.VISIBLE
                binding.actionButton.text = "登录"
                binding.switchLoginModeText.text = "验证码登录"
                binding.switchRegisterText.text = "账号注册"
            }

            LoginMode.REGISTER -> {
                binding.titleText.text = "注册新账号"
                binding.subtitleText.text = "请设置登录密码"
                binding.codeContainer.visibility = View.VISIBLE
                binding.passwordInput.visibility = View.VISIBLE
                binding.actionButton.text = "注册"
                binding.switchLoginModeText.text = "密码登录"
                binding.switchRegisterText.text = "验证码登录"
            }
        }
    }

    /**
     * 执行登录/注册操作
     *
     * @param phone 手机号
     * @param password 密码
     * @param code 验证码
     */
    fun login(phone: String, password: String?, code: String?) {
        // The button is disabled and relabelled before the request is scheduled, so it cannot be
        // tapped again while the request waits.
        binding.actionButton.isEnabled = false
        binding.actionButton.text = "登录中..."
        // Only password login sends type 1. Code login and register both send type 2, so LoginReq
        // always carries code and password whichever mode is active.
        val type = if (loginMode == LoginMode.LOGIN_PASSWORD) 1 else 2
        val loginReq = LoginReq(phone, password, code, type)
        val callback = AuthCallback(this, 0)

        // The request is not sent at once: DispatchRunnable receives it together with
        // AuthCallback(this, 0) and runs on the main looper 1500 ms later.
        Handler(Looper.getMainLooper()).postDelayed(
            DispatchRunnable(26, loginReq, callback),
            1500
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is null until something assigns it, and the safe call skips it then.
        countDownTimer?.cancel()
    }
}
