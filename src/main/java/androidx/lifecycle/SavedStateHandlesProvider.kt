package androidx.lifecycle

import android.os.Bundle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.InitializerViewModelFactory
import androidx.lifecycle.viewmodel.ViewModelInitializer
import androidx.savedstate.SavedStateRegistry

class SavedStateHandlesProvider(
    savedStateRegistry: SavedStateRegistry,
    viewModelStoreOwner: ViewModelStoreOwner
) : SavedStateRegistry.SavedStateProvider {
    val registry: SavedStateRegistry = savedStateRegistry
    /**
     * Lazy, so the ViewModelProvider lookup and the view model's creation wait until the first
     * read of vm, such as in saveState.
     */
    val vm: Lazy<SavedStateHandlesVM> = lazy(
        {
            val provider = ViewModelProvider(
                viewModelStoreOwner.viewModelStore,
                InitializerViewModelFactory(
                    ViewModelInitializer(
                        SavedStateHandlesVM::class.java
                    ) { extras ->
                        SavedStateHandlesVM(extras)
                    }
                ),
                when (viewModelStoreOwner) {
                    is HasDefaultViewModelProviderFactory -> {
                        viewModelStoreOwner.defaultViewModelCreationExtras
                    }

                    else -> {
                        CreationExtras.Empty
                    }
                }
            )
            // A fixed key means every provider on the same store owner gets one shared
            // SavedStateHandlesVM instance.
            provider.get("androidx.lifecycle.internal.SavedStateHandlesVM", SavedStateHandlesVM::class.java)
        }
    )

    var restoredState: Bundle? = null
    var needsSave = false

    override fun saveState(): Bundle {
        val result = Bundle()
        // Restored entries go in first, so a handle saving under the same key replaces them.
        restoredState?.let {
            result.putAll(it)
        }
        for ((key, value) in vm.value.handles) {
            val savedState = value.savedStateProvider().saveState()
            // A handle whose saved state is Bundle.EMPTY adds nothing, and any restored entry
            // under its key is kept.
            if (savedState != Bundle.EMPTY) {
                result.putBundle(key, savedState)
            }
        }
        needsSave = false
        return result
    }
}
