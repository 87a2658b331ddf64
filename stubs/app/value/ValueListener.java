// Stand-in for Google Tasks' OnSuccessListener under the name the code uses (for the Google Fit reads, play-services-fitness isn't served here): told the result of a read.
package app.value;

public interface ValueListener {
    void onResult(Object result);
}
