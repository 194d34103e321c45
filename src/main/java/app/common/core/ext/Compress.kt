package app.common.core.ext

import app.image.viewmodel.ImageViewModel

/** Compresses the image at path into savePath; the result comes through imageLiveData. */
fun ImageViewModel.compress(path: String, savePath: String) = saveTempBitmapToFile(path, savePath)
