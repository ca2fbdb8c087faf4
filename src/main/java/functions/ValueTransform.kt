package functions

interface ValueTransform {
    fun transform(l: Any?): Any?
}
