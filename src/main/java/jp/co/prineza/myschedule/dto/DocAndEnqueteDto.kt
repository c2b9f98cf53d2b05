/*
 * Carries a web result code, an optional message and two access flags.
 */
package jp.co.prineza.myschedule.dto

data class DocAndEnqueteDto(
    val webResult : Int,
    val webMessage:String?,
    val docAccessable : Boolean,
    val enqAccessable : Boolean,
)
