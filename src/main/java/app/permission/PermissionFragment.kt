/*
 * Checks a list of Android runtime permissions from a headless fragment and, when any is missing,
 * shows a non-cancelable dialog that lists them before asking the system for them.
 * showPermissionFragment adds the fragment under the tag "PermissionRequestFrag" and stores the
 * manager and callback in the companion. onActivityCreated merges the passed permissions into
 * requiredPermissions and groups the missing ones by display name into a grid. It then either
 * reports success at once or shows the dialog. The confirm button starts a request round whose
 * result reports success, dismisses the dialog, or switches the button to the app settings screen,
 * and dismissing the dialog removes the fragment.
 */
package app.permission

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.client.core.databinding.PermissionDialogBinding
import app.client.core.databinding.PermissionItemBinding
import app.log.Logger
import com.ixnelio.benjaxian.R
import com.ixnelio.benjaxian.base.BaseFragment
import com.ixnelio.benjaxian.entry.GridBeanPermission

class PermissionFragment : BaseFragment() {
    companion object {
        /**
         * Uses the manager from the latest showPermissionFragment call. It is a no-op when none
         * was recorded or no fragment has the tag. The manager and callback are let go after it.
         */
        fun removeFragment() {
            val beginTransaction = fragmentManager?.beginTransaction()
            val fragment = fragmentManager?.findFragmentByTag("PermissionRequestFrag") as? PermissionFragment
            if(beginTransaction!=null&&fragment!=null){
                beginTransaction.remove(fragment).commit()
            }
            fragmentManager = null
            callback = null

        }

        /**
         * Shared by every instance and holds only the manager and callback of the latest
         * showPermissionFragment call, so a second call replaces the first caller's callback.
         */
        private var fragmentManager: FragmentManager? = null
        private var callback: PermissionCallback? = null
        /**
         * Each fragment appends its passed permissions to this companion list in
         * onActivityCreated, so the list starts with the two storage permissions and keeps
         * whatever later calls added for as long as the process lives.
         */
        var requiredPermissions = mutableListOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        /**
         * The permission arguments are stored only on a newly made fragment. When one is already
         * attached under the tag, it is reused with the permissions and request code it was first
         * given, though the callback and manager are still replaced.
         */
        fun showPermissionFragment(manager: FragmentManager, requestCode: Int = 0,callback: PermissionCallback? = null,vararg permission:String) {
            val beginTransaction = manager.beginTransaction()
            val attached = manager.findFragmentByTag("PermissionRequestFrag") as? PermissionFragment
            this.callback = callback
            this@Companion.fragmentManager = manager
            val fragment =   attached ?: PermissionFragment().also {
                val bundle = Bundle()
                bundle.putStringArray("bundle_permission",permission)
                bundle.putInt("requestCode",requestCode)
                it.arguments = bundle
            }
                beginTransaction.remove(fragment)
            beginTransaction.add(fragment, "PermissionRequestFrag").show(fragment)
                .commit()
        }

        /**
         * Installed as the dialog's dismiss listener, so every dismiss takes the fragment out,
         * including the one after a successful round.
         */
        fun onDialogDismiss(dialog: DialogInterface) {
            Logger.log("dialog dismiss")
            removeFragment()
        }
    }

    private  var permissionDialog: AlertDialog? = null
    private var binding: PermissionDialogBinding? = null
    /**
     * Set when a round's denial comes back without a rationale. Then the confirm button opens app
     * settings instead of asking again.
     */
    private var permissionDenied = false
    /**
     * Permissions denied in the current round. requestPermissionsFor empties it, so an empty list
     * after a result means every permission in that round was granted.
     */
    private var pendingPermissions: MutableList<String> = mutableListOf()
    private var adapter: PermissionAdapter? = null
    /**
     * Replaced in onActivityCreated by the request code from the arguments, then used for every
     * request round, including the one started after returning from settings.
     */
    private var requestCode = 0x1A0A
    // icon resource id for each permission
    private val permissionIconMap = mutableMapOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE to R.mipmap.ic_permission_storage,
        Manifest.permission.READ_EXTERNAL_STORAGE to R.mipmap.ic_permission_storage,
        Manifest.permission.CAMERA to R.mipmap.ic_permission_camera,
        Manifest.permission.ACCESS_COARSE_LOCATION to R.mipmap.ic_permission_location, // 粗略位置
        Manifest.permission.ACCESS_FINE_LOCATION to R.mipmap.ic_permission_location, // 精确位置
        Manifest.permission.CALL_PHONE to R.mipmap.ic_permission_phone // 拨打电话权限
    )

    /**
     * Display names also serve as grouping keys: permissions with the same name, such as the two
     * storage ones, become one grid item, and permissions absent from this map never appear in the
     * grid.
     */
    private val permissionNameMap =
        mutableMapOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE to "存储",
            Manifest.permission.READ_EXTERNAL_STORAGE to "存储",
            Manifest.permission.CAMERA to "相机",
            Manifest.permission.ACCESS_COARSE_LOCATION to "位置", // 粗略位置
            Manifest.permission.ACCESS_FINE_LOCATION to "位置", // 精确位置
            Manifest.permission.CALL_PHONE to "电话" // 拨打电话权限
        )



    fun onConfirmClick(view: View) {
        if (permissionDenied) {
            // The dialog stays (dismissing it removes this fragment), so the result from settings
            // still arrives here.
            openAppSettings()
        } else {
            requestPermissionsFor(requiredPermissions,requestCode)
        }
    }
    fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", requireContext().packageName, null)
        // Any result from this activity, whatever its result code, is handled in onActivityResult
        // by asking for the permissions again.
        startActivityForResult(intent, 1111)
    }

    interface PermissionCallback {
        fun onAllPermissionsGranted(requestCode: Int)
    }

    /**
     * The column count equals the item count up to four. For example, 2 items give 2 columns, 6
     * items give 4 columns wrapping onto two rows, and an empty list falls back to 1 because
     * GridLayoutManager needs at least one column.
     */
    private fun setupGrid(permissionName: List<GridBeanPermission>) {
        if (adapter == null) {
            adapter = PermissionAdapter()
        }
        binding?.recyclerView?.apply {
            var spanCount = 4
            if (permissionName.size <= 4) {
                spanCount = permissionName.size
            }
                layoutManager = GridLayoutManager(requireContext(), if (spanCount <= 0) 1 else spanCount)
                adapter = this@PermissionFragment.adapter
        }
        adapter?.setItems(permissionName)
    }

    /**
     * Resets the round's state before asking, so results from an earlier round never mix with this
     * one. The confirm button also goes back to requesting unless this round is again denied
     * without a rationale.
     */
    private fun requestPermissionsFor(ps: List<String>, code: Int) {
        pendingPermissions.clear()
        permissionDenied = false
        requestPermissions(ps.toTypedArray(), code)
    }
    /**
     * Returns one grid item per display name among the permissions still denied. For example,
     * WRITE and READ storage both denied plus CAMERA granted gives a single storage item, and a
     * null list gives an empty result.
     */
    private fun collectMissingPermissions(permissions: List<String>?, requestCode: Int): List<GridBeanPermission> {
        val handledPermissions = mutableSetOf<String>()
        val missingItems = mutableListOf<GridBeanPermission>()
        permissions?.forEach { permission ->
            val name = permissionNameMap[permission]
            val granted = ContextCompat.checkSelfPermission(requireContext(), permission)
            if (name != null && name !in handledPermissions && granted == PackageManager.PERMISSION_DENIED) {
                handledPermissions.add(name)
                missingItems.add(GridBeanPermission(name, permissionIconMap[permission]))
            }
        }
        return missingItems
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val stringArray = arguments?.getStringArray("bundle_permission")
        if (stringArray != null) {
            requiredPermissions.addAll(stringArray)
        }
        // The default 6666 applies only when the arguments lack the key, which does not happen for
        // fragments made by showPermissionFragment.
        requestCode = arguments?.getInt("requestCode", 6666) ?: 6666
        val missing = collectMissingPermissions(requiredPermissions, requestCode)
        Log.e("ddddd",missing.isEmpty().toString())
        // When nothing is missing, the callback fires at once, no dialog is shown and the fragment
        // stays attached.
        if (missing.isEmpty()) {
            callback?.onAllPermissionsGranted(requestCode)
        } else {
            // The dialog and binding are built once per instance, so a later onActivityCreated on
            // the same instance only shows the existing dialog again if it is hidden.
            if (permissionDialog == null) {
                binding = PermissionDialogBinding.bind(LayoutInflater.from(requireContext()).inflate(R.layout.permission_dialog, null))
                binding?.confirmButton?.setOnClickListener { this@PermissionFragment.onConfirmClick(it) }
                setupGrid(missing)
                // Because the dialog is non-cancelable, a back press or an outside tap leaves it
                // open. Only the dismiss call in onRequestPermissionsResult closes it, and through
                // the listener that also removes the fragment.
                permissionDialog =
                    AlertDialog.Builder(requireContext())
                        .setTitle("权限申请").setCancelable(false)
                        .setView(binding!!.root)
                        .create()
                        .apply {
                            setOnDismissListener { onDialogDismiss(it) }
                        }
            }
            if (permissionDialog?.isShowing == false) {
                permissionDialog?.show()
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The screen that holds this fragment is going away for good: let go of its manager and
        // callback. A configuration change keeps them for the restored fragment.
        if (parentFragmentManager.isDestroyed && activity?.isChangingConfigurations != true) {
            Companion.fragmentManager = null
            Companion.callback = null
        }
    }

    /**
     * Reached when returning from app settings. The permissions are requested again with the
     * stored code rather than the incoming one, so changes made in settings are checked by a fresh
     * round.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        requestPermissionsFor(requiredPermissions,this.requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Logger.log("申请结果:   ${requestCode}     ")
        // index walks permissions in step with grantResults, which the system returns in the same
        // order.
        var index = 0
        grantResults.forEach {
            if (it == PackageManager.PERMISSION_DENIED) {
                pendingPermissions.add(permissions[index])
                // A denial without a rationale sets the flag, and the flag stays set for the rest
                // of the round. It makes every later denied item show the rejected text, keeps the
                // dialog open below and turns the confirm button into a link to app settings.
                if (!shouldShowRequestPermissionRationale(permissions[index])) {
                    permissionDenied = true
                }
                if (binding?.messageText != null)
                    binding?.messageText?.text =
                        if (permissionDenied) requireContext().getString(R.string.permission_rejected)
                        else requireContext().getString(R.string.permission_deny)
            }
            index++
        }
        if (permissionDenied) {
            if (binding?.messageText != null)
                binding?.messageText?.text =
                    requireContext().getString(R.string.permission_rejected)
        }

        // The callback receives the code the system reports, which is this fragment's requestCode
        // because every round uses it.
        if (pendingPermissions.isEmpty()) {
            callback?.onAllPermissionsGranted(requestCode)
        }
        // Dismissing also removes the fragment through the listener. So when a permission was
        // denied with a rationale, the fragment goes away without calling the callback.
        if(!permissionDenied)
        permissionDialog?.dismiss()
    }

    private inner class PermissionAdapter :
        RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder>() {

        /**
         * Read when setupGrid builds the adapter, while the fragment is attached.
         */
        private val context = requireContext()
        private var items: List<GridBeanPermission>? = null

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A null item list binds nothing, and an item without an icon gets the default image.
         */
        override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
            val currentItem = items?.get(position)
            if (currentItem != null) {
                holder.binding.nameText.text = currentItem.itemName
                holder.binding.iconView.setImageResource(currentItem.imgSrc ?: R.mipmap.ic_permission_default)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionViewHolder {
            val view = LayoutInflater.from(context).inflate(
                R.layout.item_permission_layout,
                parent,
                false
            )
            return PermissionViewHolder(view)
        }

        /**
         * Replaces the whole list and redraws every row.
         */
        fun setItems(items: List<GridBeanPermission>?) {
            this.items = items
            notifyDataSetChanged()
        }

        inner class PermissionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val binding = PermissionItemBinding.bind(itemView)
        }
    }

}
