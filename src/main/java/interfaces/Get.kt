package interfaces

/**
 * Success callback for Getcall.geturl.
 */
interface Get {

    /**
     * jobj is the raw response body text.
     */
    fun onresponse(jobj: String)

}
