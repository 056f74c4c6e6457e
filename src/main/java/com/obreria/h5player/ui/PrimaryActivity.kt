/*
 * Entry screen that sets its layout, then either requests seven runtime permissions or shows
 * PrimaryFragment, depending on the result of JniObject.inspection. The permission path hands the
 * explanation prompt to PermissionReasonCallback and the outcome to PermissionResultCallback. The
 * other path adds the fragment to R.id.container.
 */
package com.obreria.h5player.ui

import android.Manifest
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obreria.h5player.R
import com.obreria.validatelibrary.JniObject
import com.permissionx.guolindev.PermissionMediator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import primary.PermissionReasonCallback
import primary.PermissionResultCallback
import primary.PrimaryFragment

class PrimaryActivity : AppCompatActivity() {

    /**
     * One fragment instance per activity object, created with the activity and added only on a
     * fresh start.
     */
    private val state = PrimaryFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_primery)

        // Dispatchers.Main posts this block to run after onCreate returns, and this scope is not
        // tied to the activity's lifecycle.
        CoroutineScope(Dispatchers.Main).launch {
            val jni = JniObject()
            if (jni.inspection(this@PrimaryActivity)) {
                val request = PermissionMediator(this@PrimaryActivity).permissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.RECEIVE_BOOT_COMPLETED,
                    Manifest.permission.CAMERA
                )
                request.onExplainRequestReason(PermissionReasonCallback())
                request.request(PermissionResultCallback(this@PrimaryActivity))
            } else {
                // On recreation the FragmentManager restores the earlier fragment itself, so
                // adding it again would put a second copy in the container.
                if (null == savedInstanceState) {
                    val manager = supportFragmentManager
                    val transaction = manager.beginTransaction()
                    transaction.add(R.id.container, state)
                    // commit schedules the transaction on the main thread instead of running it
                    // immediately.
                    transaction.commit()
                }
            }
        }
    }
}
