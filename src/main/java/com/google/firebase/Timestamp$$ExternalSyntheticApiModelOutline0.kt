/*
 * Groups static helpers that each forward one call to the Android or java.nio API. They create a
 * notification channel group, resources loader or file-system exception, copy files and walk
 * directory trees, read window insets and autofill ids from views, toggle a view's focus
 * highlight, fill autofill structures, and pass a value to a Consumer. The object holds no state,
 * so calls are independent and can run in any order. Results and exceptions from the wrapped calls
 * reach the caller unchanged.
 */
package com.google.firebase

import android.app.NotificationChannelGroup
import android.content.res.loader.ResourcesLoader
import android.view.ViewStructure
import android.view.WindowInsets
import android.view.autofill.AutofillId

import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.textfield.TextInputLayout

import java.nio.file.CopyOption
import java.nio.file.FileSystemException
import java.nio.file.FileVisitOption
import java.nio.file.FileVisitor
import java.nio.file.Files
import java.nio.file.Path
import java.util.function.Consumer

object `Timestamp$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun createNotificationChannelGroup(id: String?, name: CharSequence?): NotificationChannelGroup {
        return NotificationChannelGroup(id, name)
    }

    @JvmStatic
    fun createResourcesLoader(): ResourcesLoader {
        return ResourcesLoader()
    }

    @JvmStatic
    fun getRootWindowInsets(layout: android.widget.FrameLayout): WindowInsets? {
        // The result is null when the layout is not attached to a window.
        return layout.getRootWindowInsets()
    }

    @JvmStatic
    fun getAutofillId(layout: TextInputLayout): AutofillId? {
        return layout.getAutofillId()
    }

    @JvmStatic
    fun createFileSystemException(file: String?): FileSystemException {
        return FileSystemException(file)
    }

    @JvmStatic
    fun copyFile(source: Path, target: Path, options: Array<CopyOption>): Path {
        // The spread passes the array as varargs. With an empty array the copy fails if target
        // already exists.
        return Files.copy(source, target, *options)
    }

    @JvmStatic
    fun walkFileTree(start: Path, options: Set<FileVisitOption>, maxDepth: Int, visitor: FileVisitor<in Path>): Path {
        // maxDepth 0 visits only start itself, and Integer.MAX_VALUE walks every level. The method
        // returns start.
        return Files.walkFileTree(start, options, maxDepth, visitor)
    }

    // Intentionally empty.
    @JvmStatic
    fun noOp() {
    }

    @JvmStatic
    fun setDefaultFocusHighlightEnabled(view: NavigationBarItemView, enabled: Boolean) {
        view.setDefaultFocusHighlightEnabled(enabled)
    }

    @JvmStatic
    fun onProvideAutofillStructure(layout: TextInputLayout, structure: ViewStructure?, flags: Int) {
        layout.onProvideAutofillStructure(structure, flags)
    }

    @JvmStatic
    fun acceptConsumer(consumer: Consumer<Any?>, value: Any?) {
        // The value is handed over as-is, null included, and no type check is made beyond the
        // Consumer<Any?> signature.
        consumer.accept(value)
    }

    @JvmStatic
    fun onProvideAutofillVirtualStructure(layout: TextInputLayout, structure: ViewStructure?, flags: Int) {
        layout.onProvideAutofillVirtualStructure(structure, flags)
    }
}
