package unnamed

// Logging is a no-op; the methods only accept their arguments.
object Logger {

    /**
     * A call without a throwable still builds a new Exception each time.
     */
    fun logError(message: Any, throwable: Throwable = Exception()) {
    }

    fun logWarning(message: Any, throwable: Throwable = Exception()) {
    }

    fun logDebug(message: Any, throwable: Throwable = Exception()) {
    }
}
