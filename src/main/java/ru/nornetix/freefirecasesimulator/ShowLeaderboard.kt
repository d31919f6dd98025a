/*
 * Empty ShowLeaderboard class with no data; only its type tells instances apart.
 */
package ru.nornetix.freefirecasesimulator

class ShowLeaderboard
