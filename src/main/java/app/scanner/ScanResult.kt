package app.scanner

typealias ScanResult = com.google.zxing.Result
