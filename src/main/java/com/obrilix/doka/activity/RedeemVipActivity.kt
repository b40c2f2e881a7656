/*
 * Shows the redeem-VIP screen: back and redeem taps go to RedeemVipClickListener with indexes 0
 * and 1, and a RedeemCodeWatcher is attached to the code input.
 */
package com.obrilix.doka.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.RedeemCodeWatcher
import app.ui.RedeemVipClickListener
import com.obrilix.doka.databinding.ActivityRedeemVipBinding

/**
 * 兑换会员页面 Activity
 */
class RedeemVipActivity : AppCompatActivity() {

    lateinit var mBinding: ActivityRedeemVipBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBinding = ActivityRedeemVipBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        mBinding.backIcon.setOnClickListener(RedeemVipClickListener(this, 0))
        // The redeem button starts disabled and dimmed to half opacity before the watcher is
        // attached.
        mBinding.redeemButton.isEnabled = false
        mBinding.redeemButton.alpha = 0.5f
        mBinding.codeInput.addTextChangedListener(RedeemCodeWatcher(this))
        mBinding.redeemButton.setOnClickListener(RedeemVipClickListener(this, 1))
    }
}
