/*
 * Names the attribute type that getItems and getPublicItems decode.
 */
package app.login.model

typealias Item = entity.common.Attribute
