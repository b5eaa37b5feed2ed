package jalsara

import org.koin.core.definition.BeanDefinition

/**
 * Marks the definition by setting the "isViewModel" key to true.
 */
internal fun BeanDefinition<*>.setIsViewModel() {
    this.properties.set("isViewModel", true)
}
