/*
 * Base presenter that stores view and owner ids, a tag, a view-state reference and a tag-keyed
 * registry of RxJava CompositeDisposables. Subclasses add disposables under a tag, query tags by
 * name or prefix, and clear them. destroy, invoked from A4, empties every composite but keeps it
 * registered. clearAll, clearByTag and clearByTagPrefix dispose composites and also remove them.
 * Every access to the registry goes through one fair lock.
 */
package com.ralrorel.mobile.ui2

import com.ralrorel.mobile.state.BaseViewState
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import timber.log.Timber

@Suppress("ComplexInterface")
abstract class AbsBasePresenter<V : ErrorDialogs, S : BaseViewState> : BasePresenter<S>(),
    MvpView<V>, LifecycleListener {

    private var viewId: Int = 0

    /**
     * Stays -1 until D supplies an owner id.
     */
    private var ownerId: Int = -1

    /**
     * Defaults to the runtime class name until setPresenterTag overrides it.
     */
    private var presenterTag: String = javaClass.name

    private var viewState: V? = null

    protected val creationTime = AtomicLong(System.currentTimeMillis())

    override fun G0(viewState: V) {
        this.viewState = viewState
    }

    /**
     * Throws like an uninitialised lateinit when called before G0 has stored a view state.
     */
    fun getViewState(): V {
        return viewState
            ?: throw UninitializedPropertyAccessException("lateinit property viewState has not been initialized")
    }

    init {
        J5(true) // TODO: переделать
    }

    override fun C4() {
        super.C4()
        R5()
    }

    override fun A4() {
        super.A4()
        destroy()
    }

    open fun destroy() {
        Timber.tag(javaClass.simpleName).h("* destroy:0x${javaClass.hashCode().toString(16)}")
        disposeAll()
    }

    override fun T2() {
        Timber.tag(javaClass.simpleName).h("* createView:0x${javaClass.hashCode().toString(16)}")
    }

    override fun h() {

    }

    override fun Y2(isHostPrepareToRecreating: Boolean) {
        Timber.tag(javaClass.simpleName).h(
            "* destroyView:0x${javaClass.hashCode().toString(16)}, " +
                    "isHostPrepareToRecreating=$isHostPrepareToRecreating"
        )
    }

    override fun Z() {

    }

    override fun O1(): Int {
        return ownerId
    }

    override fun D(ownerId: Int) {
        this.ownerId = ownerId
    }

    override fun p0(): String {
        return presenterTag
    }

    fun setPresenterTag(presenterTag: String) {
        this.presenterTag = presenterTag
    }

    override fun r2(viewId: Int) {
        this.viewId = viewId
    }

    override fun m3(): Int {
        return viewId
    }

    // ----------------------------------------------------------------------------------- CompositeDisposable
    private val disposablesLock = ReentrantLock(true)
    /**
     * The read and write locks are the same fair, reentrant lock, so readers also exclude each
     * other, and a thread that holds the lock can take it again.
     */
    private val readLock = disposablesLock
    private val writeLock = readLock
    /**
     * LinkedHashMap keeps tags in insertion order. It is not thread-safe itself, which is why
     * every read or write goes through the lock.
     */
    private val disposables = LinkedHashMap<String, CompositeDisposable>()

    /**
     * Counts tags whose composite is neither disposed nor empty. Right after disposeAll, every
     * entry is empty, so the count is 0.
     */
    private fun countActiveDisposables(): Int {
        readLock.withLock {
            var cnt = 0
            for (entry in disposables.entries) {
                if (!entry.value.isDisposed && entry.value.size() != 0) {
                    cnt++
                }
            }
            Timber.tag(javaClass.simpleName).m("? CNT()=$cnt")
            return cnt
        }
    }

    /**
     * Map keys are unique, so the result is only ever 0 or 1.
     */
    private fun countActiveDisposablesByTag(tag: String): Int {
        readLock.withLock {
            var cnt = 0
            for (entry in disposables.entries) {
                if (entry.key == tag && !entry.value.isDisposed && entry.value.size() != 0) {
                    cnt++
                }
            }
            Timber.tag(javaClass.simpleName).m("? CNT($tag)=$cnt")
            return cnt
        }
    }

    protected fun hasActiveDisposables(): Boolean {
        return countActiveDisposables() > 0
    }

    protected fun hasActiveDisposablesByTag(tag: String): Boolean {
        return countActiveDisposablesByTag(tag) > 0
    }

    protected fun hasTagWithPrefix(tagPrefix: String): Boolean {
        readLock.withLock {
            return disposables.keys.any { it.startsWith(tagPrefix) }
        }
    }

    protected fun addDisposable(d: Disposable) {
        // All untagged disposables share the one "NO_NAMED" composite.
        addDisposableByTag("NO_NAMED", d)
    }

    protected fun addDisposableByTag(tag: String, d: Disposable) {
        writeLock.withLock {
            Timber.tag(javaClass.simpleName).m("+ ADD($tag)")
            // Reuses the tag's composite. Composites are disposed only when they are also removed
            // from the map, so any composite found here still accepts additions.
            val compositeDisposable = disposables[tag] ?: CompositeDisposable()
            compositeDisposable.add(d)
            disposables[tag] = compositeDisposable
        }
    }

    /**
     * Returns only the part after the prefix. For example, prefix "load_" with keys "load_1" and
     * "other" gives ["1"].
     */
    protected fun getTagsByPrefix(tagPrefix: String): List<String> {
        readLock.withLock {
            val keys = ArrayList<String>(disposables.keys.filter { it.startsWith(tagPrefix) })
            val result = ArrayList<String>(keys.size)
            var postfix: String
            for (key in keys) {
                postfix = key.substring(tagPrefix.length)
                result.add(postfix)
            }
            return result
        }
    }

    /**
     * clear rather than dispose, so the composites stay registered and can take new disposables
     * afterwards.
     */
    protected fun disposeAll() {
        readLock.withLock {
            disposables.entries.forEach {
                if (!it.value.isDisposed) {
                    it.value.clear()
                }
            }
        }
    }

    fun clearAll() {
        writeLock.withLock {
            // The predicate always returns true, so every entry is cleared, disposed and removed
            // in one pass.
            disposables.entries.removeAll {
                Timber.tag(javaClass.simpleName).m("- CLR(${it.key})")
                it.value.clear()
                it.value.dispose()
                true
            }
        }
    }

    fun clearByTag(tag: String) {
        writeLock.withLock {
            val compositeDisposable = disposables[tag]
            if (compositeDisposable != null) {
                Timber.tag(javaClass.simpleName).m("- CLR($tag)")
                compositeDisposable.clear()
                compositeDisposable.dispose()
            }
            // Removal runs even when the tag is absent, which makes an unknown tag a no-op.
            disposables.remove(tag)
        }
    }

    fun clearByTagPrefix(tagPrefix: String) {
        writeLock.withLock {
            // Matches are collected first, because removing from a LinkedHashMap while iterating
            // over it throws ConcurrentModificationException.
            val matches = LinkedHashMap<String, CompositeDisposable>()
            for ((key, value) in disposables.entries) {
                if (key.startsWith(tagPrefix)) {
                    matches[key] = value
                }
            }
            for ((key, value) in matches.entries) {
                Timber.tag(javaClass.simpleName).m("- CLR($key)")
                value.clear()
                value.dispose()
                disposables.remove(key)
            }
        }
    }
}
