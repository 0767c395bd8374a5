// Stand-in for jahirfiquitiva.libs.fabsmenu.FABsMenuListener (FABsMenu library): a(menu) is called when the menu opens.
package jahirfiquitiva.libs.fabsmenu

open class FABsMenuListener {
    open fun a(menu: FABsMenu) {
    }
}
