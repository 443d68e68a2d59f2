package com.vallelio.yoneticim
