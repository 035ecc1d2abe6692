/*
 * Shows a splash screen that fades in the bundled logo, waits for ConfigManager to fetch its
 * config on an IO coroutine, then may replace the logo with one downloaded from the configured
 * URL, and finally opens MainActivity. All steps run in order inside lifecycleScope, so destroying
 * the activity cancels the remaining sequence.
 */
package com.solredex.app

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val splashLogo = findViewById<ImageView>(R.id.splashLogo)
        
        // Logo 渐显动画
        ObjectAnimator.ofFloat(splashLogo, "alpha", 0f, 1f).apply {
            duration = 1500
            start()
        }

        lifecycleScope.launch {
            // 1. 启动网络请求获取配置
            val configJob = launch(Dispatchers.IO) {
                ConfigManager.fetchConfig()
            }

            // Without this join, appLogoUrl could still be unset when checked below.
            configJob.join() // 等待配置拉取完毕
            
            // 2. 如果配置了 Logo 地址，则下载并显示
            if (ConfigManager.appLogoUrl.isNotEmpty()) {
                withContext(Dispatchers.IO) {
                    try {
                        // Any network or decode failure is caught and the bundled logo stays
                        // shown. A null bitmap from an undecodable stream leaves it shown too.
                        val bitmap = URL(ConfigManager.appLogoUrl).openStream().use { BitmapFactory.decodeStream(it) }
                        // Views may only be touched on the main thread, hence the switch back from
                        // IO.
                        if (bitmap != null) withContext(Dispatchers.Main) {
                            splashLogo.setImageBitmap(bitmap)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // The pause begins only after fetch and download finish, so the splash lasts their
            // time plus 1.5 seconds.
            delay(1500) // 保持 Logo 展示时间

            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            // Finishing keeps the splash out of the back stack.
            finish()
        }
    }
}
