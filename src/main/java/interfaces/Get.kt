package interfaces

/**
 * Callbacks for Getcall.geturl: onresponse on success, onerror on failure.
 */
interface Get {

    /**
     * response is the raw response body text.
     */
    fun onresponse(response: String)

    /**
     * The request failed (network error, time-out or an error status); by default nothing is done.
     */
    fun onerror() {}

}
