/*
 * Chooses the generator's output: a QR code or a Code 128 barcode.
 */
package app.scanner

enum class CodeType { QR_CODE, BARCODE }
