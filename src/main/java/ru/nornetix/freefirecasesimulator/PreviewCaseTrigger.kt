/*
 * MainActivity answers it by pushing the case details screen onto the back stack.
 */
package ru.nornetix.freefirecasesimulator

class PreviewCaseTrigger
