package com.galvivo.base

/** Base of the SDK's plain data types (the social providers' profiles and messages). */
open class DataModel
