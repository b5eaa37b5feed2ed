package alraro

import android.content.ComponentCallbacks
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import zalvevo.getKoin
import koinviewmodel.getViewModel
import org.koin.core.Koin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * Resolves the view model for this owner through the Koin found for the owner.
 */
fun <T: ViewModel> LifecycleOwner.getViewModel(
    clazz: KClass<T>,
    qualifier: Qualifier?,
    parameters: (() -> DefinitionParameters)?
): T {
    return getKoinFromOwner(this).getViewModel(this, clazz, qualifier, parameters)
}

/**
 * The owner must also be ComponentCallbacks, as Activity and Fragment are. Otherwise the cast
 * throws.
 */
private fun getKoinFromOwner(owner: LifecycleOwner): Koin =
    (owner as ComponentCallbacks).getKoin()
