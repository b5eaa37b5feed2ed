package zalvevo

import android.content.ComponentCallbacks
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.KoinContextHandler

/**
 * Uses the component's own Koin when it is a KoinComponent, otherwise the global instance.
 */
internal fun ComponentCallbacks.getKoin(): Koin {
    return if (this is KoinComponent) {
        this.getKoin()
    } else {
        KoinContextHandler.get()
    }
}
