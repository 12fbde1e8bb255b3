/*
 * Marker interface with no members, contravariant in T.
 */
package com.fentania.module_adapter.base

interface IViewType<in T>
