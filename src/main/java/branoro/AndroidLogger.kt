package branoro

import android.util.Log
import org.koin.core.logger.Level as LogLevel
import org.koin.core.logger.Logger as KoinLogger

class AndroidLogger(level: LogLevel) : KoinLogger(level) {
    override fun log(level: LogLevel, msg: String) {
        // Shows a message only when its level is not below the configured level.
        if (this.level.compareTo(level) <= 0) {
            log(msg, level)
        }
    }

    private fun log(msg: String, level: LogLevel) {
        // DEBUG and INFO get their own Log calls. Every other level goes to Log.e.
        when (level) {
            LogLevel.DEBUG -> Log.d("[Koin]", msg)
            LogLevel.INFO -> Log.i("[Koin]", msg)
            else -> Log.e("[Koin]", msg)
        }
    }
}
