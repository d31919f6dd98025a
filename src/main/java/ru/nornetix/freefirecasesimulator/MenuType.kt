package ru.nornetix.freefirecasesimulator

/**
 * The first screen: the menu (mainMenu) or the side navigation beside the case list (sideMenu).
 */
enum class MenuType {
    /**
     * Compared with Config.menuType in MainActivity.showFirstScreen.
     */
    mainMenu,
    sideMenu
}
