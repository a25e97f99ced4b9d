/*
 * Runs tag-keyed coroutine tasks on top of the base presenter. Each tag owns its own
 * CoroutineScope in a concurrent map. startTask refuses a tag that is still in the map, runs the
 * block, frees the tag and then calls onError. destroy cancels every scope still in the map.
 */
package com.ralrorel.mobile.ui2

import com.ralrorel.mobile.state.BaseViewState
import com.ralrorel.mobile.util.hexHashCode
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber

abstract class AbsBaseCoroutinesPresenter<V: ErrorDialogs, S: BaseViewState>: AbsBasePresenter<V, S>() {

    private val coroutineScopes = ConcurrentHashMap<String, CoroutineScope>()

    /**
     * Returns false and keeps the existing scope when the tag is already taken, so a second scope
     * is never registered under the same tag.
     */
    protected fun addTask(tag: String, coroutineScope: CoroutineScope): Boolean {
        Timber.tag("${javaClass.simpleName.takeIf { it.isNotEmpty() } ?: javaClass.name} [${hexHashCode()}] ")
            .m("[addTask]('$tag', $coroutineScope)")
        val cs = coroutineScopes[tag]
        if (cs != null) {
            Timber.tag("${javaClass.simpleName.takeIf { it.isNotEmpty() } ?: javaClass.name} [${hexHashCode()}] ").b(
                "The CoroutineScope with tag:'$tag' is already added. " +
                        "It seems as a bug."
            )
            return false
        }
        coroutineScopes[tag] = coroutineScope
        return true
    }

    protected fun clearTask(tag: String) {
        Timber.tag("${javaClass.simpleName.takeIf { it.isNotEmpty() } ?: javaClass.name} [${hexHashCode()}] ")
            .m("[clearTask] '$tag'")
        val coroutineScope = coroutineScopes.remove(tag)
        // Cancelling the scope's context cancels its Job and every coroutine launched in it. An
        // unknown tag does nothing.
        coroutineScope?.coroutineContext?.cancel()
    }

    @Suppress("unused")
    protected fun getTaskScope(tag: String): CoroutineScope? {
        return coroutineScopes[tag]
    }

    protected fun hasTask(tag: String): Boolean {
        return getTaskScope(tag) != null
    }

    protected fun startTask(
        tag: String,
        coroutineDispatcher: CoroutineDispatcher,
        onError: ((th: Throwable?) -> Unit)? = null,
        exceptionHandler: CoroutineExceptionHandler = taskExceptionHandler(),
        block: suspend CoroutineScope.() -> Unit
    ): Job? {
        // A busy tag yields null, and the running task is left untouched.
        if (hasTask(tag)) {
            return null
        }

        // Each task gets its own Job, so cancelling one tag never cancels another.
        return CoroutineScope(Job() + coroutineDispatcher).apply {
            addTask(tag, this)
        }.run { launch(exceptionHandler) {
            var throwable: Throwable? = null
            try {
                block()
            } catch (th: Throwable) {
                throwable = th
            }
            // The tag is freed before onError runs, so onError can start a new task under the same
            // tag. A newer task that took the tag meanwhile keeps it.
            if (coroutineScopes.remove(tag, this@run)) this@run.cancel()
            onError?.invoke(throwable)
        } }
    }

    override fun C4() {
        super.C4()
        R5()
    }

    /**
     * Cancels the tasks still running, so none outlives the presenter.
     */
    override fun destroy() {
        super.destroy()
        // Iterating keys of a ConcurrentHashMap while clearTask removes entries does not throw,
        // because its iterators are weakly consistent.
        coroutineScopes.keys.forEach { clearTask(it) }
    }
}
