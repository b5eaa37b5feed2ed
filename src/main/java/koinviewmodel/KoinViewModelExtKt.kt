package koinviewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import koinparameter.DefinitionParameters
import koinqualifier.Qualifier
import koinscope.resolveViewModel
import org.koin.core.Koin
import kotlin.reflect.KClass

fun <T : ViewModel> Koin.getViewModel(
    owner: LifecycleOwner,
    clazz: KClass<T>,
    qualifier: Qualifier?,
    parameters: (() -> DefinitionParameters)?
): T {
    // Owner, class, qualifier and parameters are passed on unchanged. Parameters stay a function,
    // so building them is left to resolveViewModel.
    return resolveViewModel(this.g().j(), owner, clazz, qualifier, parameters)
}
