package events;

/**
 * Posted when the local ROMs should be scanned again (after the storage grant).
 */
public class RomScanRequest {
}
