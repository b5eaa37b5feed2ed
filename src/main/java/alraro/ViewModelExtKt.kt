package alraro

import android.content.ComponentCallbacks
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import zalvevo.getKoin
import koinparameter.DefinitionParameters
import koinqualifier.Qualifier
import koinviewmodel.getViewModel
import org.koin.core.Koin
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
