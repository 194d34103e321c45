/*
 * Downloads from the URL given to showDownloadFragment once permissions are granted, then removes
 * itself when told the download is done. After attachment it asks PermissionFragment to check
 * permissions, using its own child manager and request code 124, and to report back to it. The
 * grant registers a receiver for the "download_complete" broadcast and binds UpdateService, whose
 * binder is asked to download the stored URL once connected. The broadcast leads to
 * finishDownloadFragment, which removes the fragment through the manager stored in the companion,
 * and onDestroy unregisters and unbinds only what was set up.
 */
package app.update

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.webkit.JavascriptInterface
import androidx.fragment.app.FragmentManager
import app.permission.PermissionFragment
import app.log.Logger
import com.ixnelio.benjaxian.base.BaseFragment
import com.ixnelio.benjaxian.services.UpdateService

class UpdateFragment : BaseFragment() , PermissionFragment.PermissionCallback{
    /**
     * Runs only after every requested permission is granted. Both fields are created here, which
     * is why onDestroy checks whether they are initialized.
     */
    override fun onAllPermissionsGranted(requestCode: Int) {
        receiver = DownloadCompleteReceiver()
        serviceConnection = UpdateServiceConnection()
        requireContext().registerReceiver(receiver, IntentFilter("download_complete"))
        bindDownloadService()
    }
    fun bindDownloadService() {
      val intent =   Intent(requireContext(),UpdateService::class.java)
     // BIND_AUTO_CREATE creates the service if it is not running, and the download starts in
     // onServiceConnected.
     requireContext().bindService(intent,serviceConnection, Context.BIND_AUTO_CREATE)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        PermissionFragment.showPermissionFragment(childFragmentManager,124,this)
    }

    companion object {
        var fragmentManager: FragmentManager? = null
        /**
         * Must be set by showDownloadFragment before the service connects, because reading a
         * lateinit property earlier throws.
         */
        lateinit var mUrl: String
        @JvmStatic
        fun showDownloadFragment(manager: FragmentManager, url: String) {
            val beginTransaction = manager.beginTransaction()
            val fragment = manager.findFragmentByTag("UpDateFragment") as? UpdateFragment ?: UpdateFragment()
            mUrl = url
            this@Companion.fragmentManager = manager
            beginTransaction.remove(fragment)
            beginTransaction.add(fragment, "UpDateFragment")
            beginTransaction.show(fragment).commit()
        }
        @JavascriptInterface
        fun finishDownloadFragment() {
            // Does nothing when no manager was recorded or no fragment has the tag.
            if (fragmentManager != null) {
            val beginTransaction = fragmentManager?.beginTransaction()
            if (beginTransaction != null) {
                val fragment =  fragmentManager?.findFragmentByTag("UpDateFragment") as? UpdateFragment

                if (fragment!=null) {
                    beginTransaction.remove(fragment).commit()
                }
            }
            }
        }
    }
    inner class UpdateServiceConnection: ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A binder that is not a DownloadBinder is ignored, and no download starts.
            Logger.log("MServiceConnect:  onServiceConnected")
            (service as? UpdateService.DownloadBinder)?.download(mUrl)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Logger.log("onServiceDisconnected")
        }
    }
     lateinit var serviceConnection: UpdateServiceConnection
    lateinit var receiver: DownloadCompleteReceiver

    inner class DownloadCompleteReceiver: BroadcastReceiver() {
         override fun onReceive(context: Context?, intent: Intent?) {
             if (intent?.action == "download_complete") {
                 finishDownloadFragment()
             }
         }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // receiver and connection only exist once the permissions were granted
        if (::receiver.isInitialized) {
            requireContext().unregisterReceiver(receiver)
        }
        super.onDestroy()
        if (::serviceConnection.isInitialized) {
            requireContext().unbindService(serviceConnection)
        }
    }
}
