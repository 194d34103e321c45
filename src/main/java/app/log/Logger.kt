package app.log

class Logger {

    companion object {
        /**
         * Every call is discarded, so log messages cost only their string building.
         */
        fun log(msg: String) {
            // Intentionally does nothing.
        }
    }

}
