/*
 * Shows the account-deletion screen and routes its three buttons to DeleteAccountClickListener,
 * each with its own code: closeAction (0) for back, 1 for cancel and 2 for confirm.
 */
package com.obrilix.doka.activity

import android.os.Bundle
import app.ui.TrackedActivity
import com.obrilix.doka.databinding.ActivityDeleteAccountBinding
import app.ui.DeleteAccountClickListener

/**
 * @描述: 删除账号界面
 */
public class DeleteAccountActivity : TrackedActivity() {
    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityDeleteAccountBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDeleteAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.backIcon.setOnClickListener(DeleteAccountClickListener(this, closeAction))
        binding.cancelButton.setOnClickListener(DeleteAccountClickListener(this, 1))
        binding.confirmButton.setOnClickListener(DeleteAccountClickListener(this, 2))
    }

    companion object {
        const val closeAction = 0
    }

}
