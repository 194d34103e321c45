/*
 * Shows a bottom sheet that lets the user take a photo or pick one from the gallery, then hands
 * the chosen file to the shared view model for compression into the cache directory. A tap on a
 * button first asks for permissions through PermissionFragment, then launches the camera or
 * picker, and onActivityResult turns the result into a file path. The page hears the outcome
 * through viewModel.imageLiveData: null is the reset value, an empty FileImgEntry means nothing
 * was chosen, and any non-null entry dismisses the sheet. Dismissal in turn removes the fragment
 * through the FragmentManager that show() and onCreate store in the companion.
 */
package com.ixnelio.benjaxian.view.fragment

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.common.core.databinding.CameraBottomBinding
import app.common.core.ext.compress
import app.permission.PermissionFragment
import app.log.ImageStore
import app.log.Logger
import com.ixnelio.benjaxian.R
import com.ixnelio.benjaxian.base.BaseFragment
import com.ixnelio.benjaxian.entry.FileImgEntry
import com.google.android.material.bottomsheet.BottomSheetDialog

class CameraOrChooseFrag : BaseFragment(), PermissionFragment.PermissionCallback {

    companion object {
        /**
         * Kept in the companion so removeFragment can find this instance by tag. show() and
         * onCreate set it, so a fragment restored in a recreated activity uses the new manager.
         */
        private var fragmentManager: FragmentManager? = null
        private fun setFragmentManager(fm: FragmentManager) {
            fragmentManager = fm
        }

        @JvmStatic
        fun show(fm: FragmentManager, chooseType: ChooseType = ChooseType.DEFAULT) {
            val transaction = fm.beginTransaction()
            val findFragmentByTag = fm.findFragmentByTag("cameraOrChoose")
            var fragment = findFragmentByTag as? CameraOrChooseFrag
            if (fragment == null) {
                fragment = CameraOrChooseFrag()
            }
            setFragmentManager(fm)
            transaction.remove(fragment)
            transaction.add(fragment, "cameraOrChoose")
            transaction.show(fragment).commit()
        }
    }

    enum class ChooseType{
        CAMERA,
        DEFAULT
    }

    /**
     * Built and shown in onCreateView, so the result and observer callbacks that touch it need the
     * view to have been created first.
     */
    private lateinit var bottomDialog: BottomSheetDialog
    private lateinit var viewBind: CameraBottomBinding
    /**
     * Set for the camera intent only; the camera result path is read back from
     * ImageStore.getTempFilePath, not from this field.
     */
    private var imageUri: Uri? = null

    private fun dismissBottomDialog(v: View) {
        // Cancelling also dismisses, and the cancel listener hands the page an empty entry.
        bottomDialog.cancel()
    }

    private fun onCameraClick(v: View) {
        requestPermissionsFor(123)
    }

    private fun onAlbumClick(v: View) {
        requestPermissionsFor(124)
    }

    private fun onDialogDismiss(di: DialogInterface) {
        removeFragment()
    }

    /**
     * Posting a non-null empty entry tells the page that no image was picked, and it also reaches
     * onImgEntryChanged through the observer.
     */
    private fun onDialogCancel(di: DialogInterface) {
        viewModel.imageLiveData.value = FileImgEntry()
        Logger.log("setOnCancelListener")
    }

    /**
     * Null is the reset value from onCreate and from a picker result with no data, so only an
     * actual entry, empty or filled, closes the sheet.
     */
    private fun onImgEntryChanged(imgEntry: FileImgEntry?) {
        //dismiss dialog
        Logger.log("observer  :$imgEntry")
        if (imgEntry != null) {
            bottomDialog.dismiss()
        }
    }

    /**
     * Codes 123 and 124 come from requestPermissionsFor. They are separate from the activity
     * request codes 1 and 2 used for the camera and picker results.
     */
    override fun onAllPermissionsGranted(requestCode: Int) {
        if (requestCode == 123) {
            //打开相机
            startCamera()
        } else if (requestCode == 124) {
            pickImage()
        }
    }

    /**
     * With EXTRA_OUTPUT the camera writes the photo to the temp URI and returns no path, so the
     * result handler rebuilds the path from ImageStore.
     */
    private fun startCamera() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        imageUri = ImageStore.getTempUri(requireContext())
        Logger.log("Uri:   $imageUri")
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(cameraIntent, 1)
    }

    /**
     * Code 123 asks only for CAMERA; any other code asks for storage read and write.
     */
    private fun requestPermissionsFor(requestCode: Int) {
        val permissions: Array<String>
        permissions = if (requestCode == 123) {
            arrayOf(Manifest.permission.CAMERA)
        } else {
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        PermissionFragment.showPermissionFragment(childFragmentManager, requestCode, this, *permissions)
    }

    private fun pickImage() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, 2)
    }

    /**
     * A null path is ignored, so the sheet stays open until the view model delivers an entry.
     */
    private fun onImageSelected(imagePath: String?) {
        imagePath?.let {
            val path = requireContext().cacheDir.absolutePath
            compressImage(it, path)
        }
    }

    /**
     * Looks the instance up through the companion's manager rather than its own. Nothing happens
     * if the manager is unset or nothing is registered under the tag.
     */
    private fun removeFragment() {
        val fragment = Companion.fragmentManager?.findFragmentByTag("cameraOrChoose") as? CameraOrChooseFrag
        fragment?.let {
            Companion.fragmentManager?.beginTransaction()?.remove(it)?.hide(it)?.commit()
        }
    }

    /**
     * The cancel button goes through cancel(), so the cancel listener posts the empty entry before
     * the dismiss listener removes the fragment.
     */
    private fun initBottomSheetDialog(): BottomSheetDialog {
        val bottomDialog = BottomSheetDialog(requireContext(), R.style.Dialog_FS)
        Logger.log("initBottomSheetDialog")
        //加载 view
        viewBind = CameraBottomBinding.bind(
            LayoutInflater.from(requireContext()).inflate(R.layout.camera_bottom_dailog, null))
        //点击事件
        viewBind.cancel.setOnClickListener {it-> dismissBottomDialog(it) }
        viewBind.camera.setOnClickListener {it-> onCameraClick(it) }
        viewBind.album.setOnClickListener {it-> onAlbumClick(it) }
        bottomDialog.setOnDismissListener { dialogInterface-> onDialogDismiss(dialogInterface) }
        bottomDialog.setOnCancelListener { dialogInterface-> onDialogCancel(dialogInterface) }
        bottomDialog.setContentView(viewBind.root)
        return bottomDialog
    }

    /**
     * On RESULT_OK, code 1 is the camera and code 2 is the gallery; other codes are ignored. Any
     * other result closes the sheet and posts an empty entry.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.log("onActivityResult:  $resultCode")
        if (resultCode == Activity.RESULT_OK) {
            when(requestCode){
                1 ->{
                    val path = requireContext().let { context->
                        ImageStore.getTempFilePath(context)
                    }
                    onImageSelected(path)
                }
                2 ->{
                    // A picker result without a URI posts null, which the observer ignores, so the
                    // sheet stays open.
                    if (data?.data == null) {
                        viewModel.imageLiveData.value = null
                    }else{
                        val uri: Uri? = data.data
                        val path: String? = ImageStore.getFilePathFromUri(uri, requireContext().contentResolver)
                        Logger.log("选择相册后：  $path")
                        onImageSelected(path)
                    }
                }
                else ->{}
            }
        }else{
            bottomDialog.dismiss()
            viewModel.imageLiveData.value = FileImgEntry()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Refreshed here so a fragment restored after recreation removes itself through the
        // current manager.
        setFragmentManager(parentFragmentManager)
        // Clearing the value before observing keeps an entry left from an earlier use from being
        // delivered at once and closing the new sheet.
        viewModel.imageLiveData.value = null
        viewModel.imageLiveData.observe(this){ it ->
            onImgEntryChanged(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        bottomDialog = initBottomSheetDialog()
        bottomDialog.show()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.log(CameraOrChooseFrag::class.java.simpleName + " is destory")
    }

    /**
     * The save path passed in is the app cache directory from onImageSelected.
     */
    private fun compressImage(imagePath: String, savePath: String) {
        viewModel.compress(imagePath, savePath)
    }
}
