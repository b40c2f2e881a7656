package com.obrilix.doka.activity

import android.content.Intent
import android.os.Bundle
import app.ui2.TrackedActivity
import com.obrilix.doka.databinding.ActivityUserInfoBinding
import com.obrilix.doka.library.util.MMKVUtil

class UserInfoActivity : TrackedActivity() {
    lateinit var binding: ActivityUserInfoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityUserInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // "Doka用户" is shown when no nickname has been stored.
        val nickname = MMKVUtil.getString("NICKNAME", "Doka用户")
        binding.nicknameValueText.text = nickname
        binding.phoneValueText.text = "138****8000"

        binding.backButton.setOnClickListener {
            finish()
        }

        binding.modifyPhoneLayout.setOnClickListener {
            startActivity(Intent(this, ModifyPhoneNumberActivity::class.java))
        }

        binding.modifyPasswordLayout.setOnClickListener {
            startActivity(Intent(this, ModifyPasswordActivity::class.java))
        }

        binding.logoutButton.setOnClickListener {
            // The flag is cleared before navigating, so HomeActivity already sees the logged-out
            // state.
            MMKVUtil.putBoolean("IS_LOGGED_IN", false)
            val intent = Intent(this, HomeActivity::class.java).apply {
                // If HomeActivity is already in the back stack, the activities above it are
                // finished instead of a new copy being stacked on top.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            startActivity(intent)
            finish()
        }

        binding.deleteAccountText.setOnClickListener {
            startActivity(Intent(this, MainScopeActivity::class.java))
        }
    }
}
