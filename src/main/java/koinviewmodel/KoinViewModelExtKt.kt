package koinviewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.Koin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

fun <T : ViewModel> Koin.getViewModel(
    owner: LifecycleOwner,
    clazz: KClass<T>,
    qualifier: Qualifier?,
    parameters: (() -> DefinitionParameters)?
): T {
    // Owner, class, qualifier and parameters are passed on unchanged. Parameters stay a function,
    // so building them is left to resolveViewModel.
    return _scopeRegistry.rootScope.getViewModel(owner as ViewModelStoreOwner, clazz, qualifier, parameters)
}
