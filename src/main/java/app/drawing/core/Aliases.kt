package app.drawing.core

typealias CadDocument = app.drawing.CadDocument

internal typealias LayerGroupListAdapter = app.drawing.LayerListAdapter
