/*
 * A single process-wide value that starts at 0 in each process.
 */
package app.config

/** Local media start flow: 0 = the start screen, 1 = the user chose to browse the device's videos. */
object AppConfig {
    @JvmField
    var startMode = 0
}
