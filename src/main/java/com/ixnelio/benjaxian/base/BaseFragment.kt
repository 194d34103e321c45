package com.ixnelio.benjaxian.base

import androidx.fragment.app.Fragment
import app.image.viewmodel.ImageViewModel

/** A fragment of a BaseActivity: its view model is the host screen's own. */
open class BaseFragment : Fragment() {
    val viewModel: ImageViewModel
        get() = (requireActivity() as BaseActivity<*>).requireViewModel()
}
