package app.drawing.geometry

typealias Point2 = app.drawing.Point2D
