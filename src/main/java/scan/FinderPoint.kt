package scan

typealias FinderPoint = com.google.zxing.ResultPoint
