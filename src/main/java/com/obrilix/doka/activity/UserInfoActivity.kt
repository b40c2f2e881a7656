/*
 * Shows the stored nickname, or a default label when none is saved, beside a fixed masked phone
 * number, and wires the back button and four account actions.
 */
package com.obrilix.doka.activity

import android.os.Bundle
import app.ui.UserInfoClickListener
import app.ui.TrackedActivity
import com.obrilix.doka.databinding.ActivityUserInfoBinding
import com.obrilix.doka.library.util.MMKVUtil

class UserInfoActivity : TrackedActivity() {
    lateinit var binding: ActivityUserInfoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityUserInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val nickname = MMKVUtil.getString("NICKNAME", "Doka用户")
        binding.nicknameValueText.text = nickname
        binding.phoneValueText.text = "138****8000"

        binding.backButton.setOnClickListener {
            finish()
        }

        // Each action row gets its own UserInfoClickListener instance, told apart only by the
        // integer passed along with the activity.
        binding.modifyPhoneLayout.setOnClickListener(UserInfoClickListener(this, 1))
        binding.modifyPasswordLayout.setOnClickListener(UserInfoClickListener(this, 2))
        // Logout asks for confirmation first; the confirmed logout clears the stored account keys.
        binding.logoutButton.setOnClickListener(UserInfoClickListener(this, 3))
        binding.deleteAccountText.setOnClickListener(UserInfoClickListener(this, 4))
    }
}
