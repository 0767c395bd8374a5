/*
 * Wraps one mutable Double so holders can share and update it by reference.
 */
package app.dxf

class DxfValue(var value: Double = 0.0)
